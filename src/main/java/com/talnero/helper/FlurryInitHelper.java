/*
 * Starts Flurry analytics with a key from manifest meta-data when the Flurry classes are present,
 * turning on uncaught-exception capture and logging in every build, not only debug.
 */
package com.talnero.helper;

import android.app.Application;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.talnero.aggregationsdk.libhelper.ThirdLibraryManager;
import com.talnero.common.settings.Logger2;

/**
 * 自动初始化Flurry
 */

public class FlurryInitHelper {
    private static final String TAG = "FlurryInitHelper";
    private static final String KEY_FLURRY_API_KEY = "flurry.sdk.API_KEY";

    public static void init(Application application) {
        try {
            if(!ThirdLibraryManager.hasClazz("com.flurry.android.FlurryAgent")){
                return;
            }
            String flurryKey = ThirdLibraryManager.getMetaData(KEY_FLURRY_API_KEY);
            if (TextUtils.isEmpty(flurryKey)) {
                // This debug-only throw is caught by the catch below and logged, so init never
                // throws to its caller.
                if (Logger2.isDebug()) {
                    throw new IllegalArgumentException("API key not specified, " +
                            "check <meta-data " + KEY_FLURRY_API_KEY + "> in manifest");
                }
                return;
            }

            new FlurryAgent.Builder()
                    .withCaptureUncaughtExceptions(true)
                    .withLogEnabled(true)
                    .build(application, flurryKey);
        } catch (Throwable e) {
            Logger2.error(TAG, "#flurry initialize throwable = " + e);
        }
    }
}
