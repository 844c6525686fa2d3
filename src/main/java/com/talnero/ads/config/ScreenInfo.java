package com.talnero.ads.config;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's width in pixels. */
public final class ScreenInfo {
    public final int screenWidth;

    private ScreenInfo(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
    }

    public static ScreenInfo getInstance(Context context) {
        return new ScreenInfo(context.getResources().getDisplayMetrics());
    }
}
