package com.talnero.common.widget;

import android.content.Context;
import android.widget.Toast;

import com.talnero.common.util.Registry;

/** A short message to the player, over whatever is in front. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(int resId, int duration) {
        Context context = Registry.getContext();
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }
}
