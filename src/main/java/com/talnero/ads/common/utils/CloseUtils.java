package com.talnero.ads.common.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.Closeable;

/**
 * Small helpers: quiet closing, empty strings, the status bar height.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    /** Closes a stream or cursor; null and errors on close are ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A new id for one batch of reports. */
    public static String newReportId() {
        return java.util.UUID.randomUUID().toString();
    }
}
