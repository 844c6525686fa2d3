/*
 * Starts the AppsFlyer SDK when its classes are on the classpath and a dev key is present in
 * manifest meta-data, then stores the attribution data that the SDK reports. The listener built in
 * init turns each callback's map into a JSON string and writes it through saveToSp under one of
 * two public keys. ThirdLibInterface later reads the conversion key back. Any exception during
 * setup is logged rather than passed on to the caller.
 */
package com.talnero.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.talnero.aggregationsdk.libhelper.ThirdLibraryManager;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppsFlyer init
 */

public class AppsFlyerInitHelper {
    /**
     * These are the preference keys for the latest app-open attribution and the latest conversion
     * data. Each new callback overwrites the JSON saved earlier under its key.
     */
    public static final String APPSFLYER_APPOPEN_ATTRIBUTION = "appsFlyer_attribution";
    public static final String APPSFLYER_CONVERSION_DATA = "appsFlyer_conversion";
    private static final String TAG = "AppsFlyerInitHelper";
    public static final String KEY_APPSFLYER_KEY = "appsflyer.sdk.DEV_KEY";
    /**
     * This store is created on the first save with that call's context and reused for every later
     * save.
     */
    private static PrefStore mSettings;


    /**
     * init the AppsFlyer sdk, if the AppsFlyer library is present and a dev key is set in the manifest
     */
    public static void init(final Application application) {
        try {
            if (!ThirdLibraryManager.hasClazz("com.appsflyer.AppsFlyerLib")) {
                return;
            }
            final String appsFlyerKey = ThirdLibraryManager.getMetaData(KEY_APPSFLYER_KEY);
            if (TextUtils.isEmpty(appsFlyerKey)) {
                // In debug builds this throw is caught by the catch at the end of init and logged,
                // so a missing key never reaches the caller. Release builds simply return.
                if (Logger2.isDebug()) {
                    throw new IllegalArgumentException("API key not specified, " +
                            "check <meta-data " + KEY_APPSFLYER_KEY + "> in manifest");
                }
                return;
            }
            AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    // A null map is skipped, so nothing is saved and the earlier value stays.
                    if (conversionData == null) {
                        return;
                    }
                    Logger2.info(TAG, "#AppsFlyer onAppOpenAttribution=" + conversionData.toString());
                    // Saves deeplink info to the SharedPreferences
                    saveAppOpenAttribution(application, conversionData);
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Logger2.info(TAG, "#AppsFlyer error onAttributionFailure : " + errorMessage);
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Logger2.info(TAG, "#AppsFlyer error getting conversion data: " + errorMessage);
                }

                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    if (conversionData == null) {
                        return;
                    }
                    Logger2.info(TAG, "#AppsFlyer onConversionDataSuccess=" + conversionData.toString());
                    saveConversionData(application, conversionData);
                }
            };
            // The SDK is given the key and listener before start begins tracking. The listener's
            // callbacks are what fill the two preference keys.
            AppsFlyerLib.getInstance().init(appsFlyerKey, listener, application);
            AppsFlyerLib.getInstance().start(application);
            if (Logger2.isDebug()) {
                AppsFlyerLib.getInstance().setDebugLog(true);
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "#AppsFlyer initialize throwable = " + e);
        }
    }

    private static void saveAppOpenAttribution(Context context, Map<String, String> conversionData) {
        try {

            // Each attribute becomes one JSON field, so a map {af_status=Organic} is saved as
            // {"af_status":"Organic"}. A JSONException drops the whole save and leaves any earlier
            // value in place.
            JSONObject jsonObject = new JSONObject();
            for (String attrName : conversionData.keySet()) {
                jsonObject.put(attrName, conversionData.get(attrName));
                Logger2.info(TAG, "#AppsFlyer onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            saveToSp(context, APPSFLYER_APPOPEN_ATTRIBUTION, jsonObject.toString());
        } catch (JSONException ignore) {
        }
    }

    private static void saveConversionData(Context context, Map<String, Object> conversionData) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (String attrName : conversionData.keySet()) {
                jsonObject.put(attrName, conversionData.get(attrName));
                Logger2.info(TAG, "#AppsFlyer onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            saveToSp(context, APPSFLYER_CONVERSION_DATA, jsonObject.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * mSettings is a static field, so the context of the first save decides which PrefStore all
     * later saves go to.
     */
    private static void saveToSp(Context context, String key, String value) {
        if (mSettings == null) {
            mSettings = new PrefStore(context);
        }
        mSettings.putString(key, value);
    }

}
