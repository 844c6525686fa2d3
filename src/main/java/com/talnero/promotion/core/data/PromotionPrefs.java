/*
 * Reads and writes the promotion's persisted state in the PROMOTION_SETTINGS preference store: the
 * first-use time, the cached promotion JSON, and per-package score, show count and show-day
 * values. Each accessor opens a new PrefStore over the same store name, so no instance is held
 * between calls.
 */
package com.talnero.promotion.core.data;

import android.content.Context;

import com.talnero.common.settings.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromotionPrefs {
    public static final String PREFS_NAME = "PROMOTION_SETTINGS";
    public static final String FIRST_USE_TIME_KEY = "AppFirstUseTime";
    public static final String PROMOTION_KEY = "PromotionApp";
    public static final String SCORE_NUMBER_KEY = "AppScoreNumber";
    public static final String SHOW_COUNT_KEY = "PromotionDialogShowCount";
    public static final String SHOW_DAY_KEY = "PromotionDialogShowDay";

    public static void setFirstUseTime(Context context, long time) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        prefs.setLong(FIRST_USE_TIME_KEY, time);
    }

    public static long getFirstUseTime(Context context) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        return prefs.getLong(FIRST_USE_TIME_KEY);
    }

    /**
     * Per-package values are keyed by appending the package name to the base key, for example
     * AppScoreNumber followed by com.example.game.
     */
    public static void setScoreNumber(Context context, String packageName, String scoreNumber) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        prefs.setString(SCORE_NUMBER_KEY + packageName, scoreNumber);
    }

    public static String getScoreNumber(Context context, String packageName) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        return prefs.getString(SCORE_NUMBER_KEY + packageName);
    }

    public static void setShowCount(Context context, String packageName, int count) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);

        // The count key also carries today's date as yyyy-MM-dd after the package name, so each
        // calendar day starts from a fresh key and earlier days' keys stay behind.
        String key = SHOW_COUNT_KEY + packageName + formatDate(System.currentTimeMillis());
        prefs.setLong(key, count);
    }

    public static int getShowCount(Context context, String packageName) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);

        String key = SHOW_COUNT_KEY +  packageName + formatDate(System.currentTimeMillis());
        // An unset key for today reads as 0.
        return prefs.getInt(key, 0);
    }

    public static String formatDate(long time) {
        Date date = new Date(time);
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps the digits ASCII, and the device's default time zone decides where the
        // day boundary falls.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String getPromotionApp(Context context) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        return prefs.getString(PROMOTION_KEY);
    }

    public static void setPromotionApp(Context context, String appJson) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        prefs.setString(PROMOTION_KEY, appJson);
    }

    public static void setShowDay(Context context, String packageName, long time) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        prefs.setLong(SHOW_DAY_KEY + packageName, time);
    }

    public static long getShowDay(Context context, String packageName) {
        PrefStore prefs = new PrefStore(context, PREFS_NAME);
        return prefs.getLong(SHOW_DAY_KEY + packageName);
    }


}
