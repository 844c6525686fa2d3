package com.talnero.ads.common.preload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When a preload of one kind may run again: the success interval after one that got what it
 * asked for, the fail interval after one that did not, at once the first time.
 */
public class PreloadConfig {
    private final SharedPreferences prefs;
    private final String key;
    private final long successDelta;
    private final long failDelta;

    private PreloadConfig(Context context, String key, long successDelta, long failDelta) {
        this.prefs = context.getSharedPreferences("ad_preload", Context.MODE_PRIVATE);
        this.key = key;
        this.successDelta = successDelta;
        this.failDelta = failDelta;
    }

    public static PreloadConfig create(Context context, String key, long successDelta, long failDelta) {
        return new PreloadConfig(context, key, successDelta, failDelta);
    }

    public boolean isDue() {
        long last = prefs.getLong(key + "_time", 0);
        long delta = prefs.getBoolean(key + "_success", false) ? successDelta : failDelta;
        return last == 0 || Math.abs(System.currentTimeMillis() - last) >= delta;
    }

    public void setPreloaded(boolean success) {
        prefs.edit().putLong(key + "_time", System.currentTimeMillis()).putBoolean(key + "_success", success).apply();
    }
}
