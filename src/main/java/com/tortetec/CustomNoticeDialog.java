package com.tortetec;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's notice dialog: a title, a message, a confirm and a cancel button.
 */
public class CustomNoticeDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
