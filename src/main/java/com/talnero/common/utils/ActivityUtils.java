package com.talnero.common.utils;

import android.app.Activity;
import android.view.WindowManager;

/** Window set-up of the SDK's screens. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** The screen resizes above the soft keyboard (its pages follow the keyboard's height). */
    public static void setup(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
