/*
 * Keeps one shared layout instance per integer layout type; only type 7 is registered, so any
 * other type returns null.
 */
package com.talnero.ads.rewardedvideo.factories;

import java.util.HashMap;
import java.util.Map;

public class LayoutRegistry {

    private static Map<Integer, AbstractAdLayout> layouts = new HashMap<>();

    static {
        layouts.put(7, new VastVideoLayout());
    }

    public static AbstractAdLayout getLayout(int layoutType) {
        if (layouts != null) {
            return layouts.get(layoutType);
        }

        return null;
    }
}
