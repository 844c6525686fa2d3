/*
 * Initializes the Facebook SDK and activates app-event logging inside a named task handed to
 * TaskHelper.execZForSDK. The app id comes from manifest meta-data and must begin with "fb" in any
 * letter case; that prefix is stripped before use. A missing library, a bad id or any exception
 * ends the task with at most a log line.
 */
package com.talnero.helper;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.talnero.aggregationsdk.libhelper.ThirdLibraryManager;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.TaskHelper;

public class FacebookInitHelper {
    private static final String TAG = "FacebookInitHelper";
    private static final String KEY_FACEBOOK_KEY = "com.facebook.sdk.ApplicationId";

    /**
     * For "fb1234" or "FB1234" this returns "1234". Any other value returns empty, or throws in
     * debug builds; the try in init's task catches that throw and logs it.
     */
    private static String getFacebookAppId() {
        String appId = ThirdLibraryManager.getMetaData(KEY_FACEBOOK_KEY);
        if (!TextUtils.isEmpty(appId) && appId.toLowerCase().startsWith("fb")) {
            appId = appId.substring(2);
            Logger2.error(TAG, "#Facebook appid is " + appId);
            return appId;
        }
        Logger2.error(TAG, "#Facebook origin appid is " + appId);
        if (Logger2.isDebug()) {
            throw new IllegalArgumentException("API key not specified correctly and they must be prefixed by 'fb'," +
                    "check <meta-data com.facebook.sdk.ApplicationId> in manifest");
        }
        return "";
    }


    public static void init(final Application application) {
        TaskHelper.execZForSDK(new TaskHelper.NamedTask("fb_install_track") {
            @Override
            public void execute() {
                try {
                    if (!ThirdLibraryManager.hasClazz("com.facebook.FacebookSdk")) {
                        return;
                    }

                    String facebookAppId = getFacebookAppId();
                    if (TextUtils.isEmpty(facebookAppId)) {
                        return;
                    }
                    // Only an SDK that is not yet initialized receives the id and is initialized,
                    // so a repeated init keeps the first id. activateApp below runs on every init.
                    if (!FacebookSdk.isInitialized()) {
                        FacebookSdk.setApplicationId(facebookAppId);
                        FacebookSdk.sdkInitialize(application);
                    }

                    AppEventsLogger.activateApp(application);
                    if (Logger2.isDebug()) {
                        FacebookSdk.setIsDebugEnabled(true);
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                    }
                } catch (Throwable e) {
                    Logger2.error(TAG, "#Facebook initialize throwable = " + e);
                }
            }
        });
    }
}
