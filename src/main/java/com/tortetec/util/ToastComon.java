package com.tortetec.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts; call it on the UI thread. duration 0 is short, any other value long.
 */
public class ToastComon {

    public static ToastComon createToastConfig() {
        return new ToastComon();
    }

    public void ToastShow(Context context, int duration, String text) {
        Toast.makeText(context, text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public void ToastShow(Context context, int duration, int res) {
        ToastShow(context, duration, context.getString(res));
    }
}
