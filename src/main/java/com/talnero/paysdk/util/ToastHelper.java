package com.talnero.paysdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Toasts of the cashier; an empty text shows none. */
public class ToastHelper {
    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context.getApplicationContext(), text, duration).show();
        }
    }
}
