package com.talnero.paysdk.core.locale;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** The cashier's language: the merchant's, applied to the cashier screens, else the device's. */
public class LocaleHelper {
    private static Locale locale;

    public static Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }

    /** lang is a language tag, e.g. "en" or "hi-IN"; empty keeps the device's. */
    public static void applyLanguage(Activity activity, String lang) {
        if (TextUtils.isEmpty(lang)) {
            return;
        }
        locale = Locale.forLanguageTag(lang.replace('_', '-'));
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
}
