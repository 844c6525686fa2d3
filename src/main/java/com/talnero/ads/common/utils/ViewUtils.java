package com.talnero.ads.common.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** Moves the view down by the offset (up when negative) through its top margin. */
    public static void setVerticalOffset(View view, int offset) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = offset;
            view.setLayoutParams(params);
        }
    }
}
