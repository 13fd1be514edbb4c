/*
 * Builds a Dialog whose whole content is a bare ProgressBar made with the given context; callers
 * show and dismiss it themselves.
 */
package com.mediaCut.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog: a spinner.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
