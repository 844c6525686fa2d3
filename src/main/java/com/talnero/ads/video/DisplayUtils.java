package com.talnero.ads.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/** The screen's sides, and the system volume the player saved when it muted. */
public final class DisplayUtils {
    private static final String PREFS = "ad_video_volume";

    private DisplayUtils() {
    }

    public static int getMinScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getMaxScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** Keeps the system volume, to be restored once. */
    public static void saveVolume(Context context, int volume) {
        prefs(context).edit().putInt("volume", volume).putBoolean("restorable", true).apply();
    }

    public static int getSavedVolume(Context context) {
        return prefs(context).getInt("volume", 0);
    }

    public static boolean isVolumeRestorable(Context context) {
        return prefs(context).getBoolean("restorable", false);
    }

    public static void setVolumeRestorable(Context context, boolean restorable) {
        prefs(context).edit().putBoolean("restorable", restorable).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the app runs full-screen: its theme hides the status bar. */
    public static final class FullScreenMode {
        private FullScreenMode() {
        }

        public static boolean isEnabled() {
            android.content.res.TypedArray a = com.talnero.common.util.Registry.getContext()
                    .obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
            try {
                return a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }
    }
}
