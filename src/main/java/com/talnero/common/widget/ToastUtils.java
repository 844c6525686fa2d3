package com.talnero.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talnero.common.util.Registry;

/** Short messages to the user, shown on the main thread. */
public final class ToastUtils {
    private ToastUtils() {
    }

    /** duration: Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). */
    public static void show(final String text, final int duration) {
        final Context context = Registry.getContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static void show(int resId, int duration) {
        Context context = Registry.getContext();
        if (context != null) {
            show(context.getString(resId), duration);
        }
    }
}
