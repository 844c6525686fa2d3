/*
 * Starts the Adjust attribution SDK when its classes are present and the manifest declares a
 * token, and keeps the latest attribution as a JSON string in PrefStore. init reads the token
 * through ThirdLibraryManager.getMetaData, so ThirdLibraryManager.init must already have stored
 * the Application; its public static init(Application) fits the reflective lookup that manager
 * performs. invokeAdjustInit installs a listener that serializes and saves each attribution
 * change, and it registers lifecycle callbacks. getAdjustAttribution reads the saved string and
 * falls back to asking Adjust directly.
 */
package com.talnero.aggregationsdk.libhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;

import org.json.JSONObject;

public class AdjustInitHelper {

    private static final String TAG = "AdjustInitHelper";
    private static final String KEY_APP_TOKEN = "adjust.sdk.APP_TOKEN";
    private static final String ENVIRONMENT = "production";
    public static final String KEY_ADJUST_ATTRIBUTION = "adjust_attribution";

    public static void init(final Application application) {

        try {
            // Checking by class name before touching any Adjust type lets apps without the Adjust
            // library call init; when the class is absent, init does nothing.
            if(ThirdLibraryManager.hasClazz("com.adjust.sdk.Adjust")) {

                String appToken = ThirdLibraryManager.getMetaData(KEY_APP_TOKEN);
                // An empty or absent token stops initialization; in debug builds an
                // IllegalArgumentException is thrown, which the catch below records as an error
                // log line, and otherwise the method simply returns.
                if (TextUtils.isEmpty(appToken)) {
                    if (Logger2.isDebug()) {
                        throw new IllegalArgumentException("API key not specified, check <meta-data adjust.sdk.APP_TOKEN> in manifest");
                    }
                    return;
                }

                invokeAdjustInit(application, appToken);
            }
        } catch (Throwable throwable) {

            Logger2.error(TAG, "#Adjust initialize throwable = " + throwable);
        }
    }

    private static void invokeAdjustInit(final Application application, String appToken) {

        // The environment is always the fixed production value; only the log level differs,
        // VERBOSE in debug and ERROR otherwise.
        AdjustConfig adjustConfig = new AdjustConfig(application, appToken, ENVIRONMENT);
        if (Logger2.isDebug()) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
        } else {
            adjustConfig.setLogLevel(LogLevel.ERROR);
        }
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {

                // A null attribution is ignored, leaving any previously saved value in place.
                if (attribution == null) {
                    return;
                }
                try {
                    Logger2.debug(TAG, "#invokeAdjustConfig attribution:" + attribution.toString());
                    String value = getAttribution(application, attribution);
                    // Each change overwrites the stored value, and any exception while serializing
                    // or saving is discarded so it does not propagate into Adjust's callback.
                    saveToSp(application, KEY_ADJUST_ATTRIBUTION, value);
                } catch (Exception e) {
                }
            }
        });

        // Adjust.onCreate gets the config before the lifecycle callbacks are registered, so
        // forwarded resume and pause calls only begin once the SDK is configured.
        Adjust.onCreate(adjustConfig);
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private static void saveToSp(Context context, String key, String value) {

        PrefStore sp = new PrefStore(context);
        sp.set(key, value);
    }

    /**
     * Builds a JSON object with only the non-empty attribution fields. For example, network
     * "Organic" and adid "a1" with every other field empty give an object with just those two
     * keys, and all-empty fields give "{}". A null attribution or a JSON error yields an empty
     * string.
     */
    private static String getAttribution(Context context, AdjustAttribution attribution) {
        if (attribution == null) {
            return "";
        }

        try {
            String trackerToken = attribution.trackerToken;
            String trackerName = attribution.trackerName;
            String network = attribution.network;
            String campaign = attribution.campaign;
            String adgroup = attribution.adgroup;
            String creative = attribution.creative;
            String clickLabel = attribution.clickLabel;
            String adid = attribution.adid;

            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(trackerToken)) {
                jsonObject.put("trackerToken", trackerToken);
            }
            if (!TextUtils.isEmpty(trackerName)) {
                jsonObject.put("trackerName", trackerName);
            }
            if (!TextUtils.isEmpty(network)) {
                jsonObject.put("network", network);
            }
            if (!TextUtils.isEmpty(campaign)) {
                jsonObject.put("campaign", campaign);
            }
            if (!TextUtils.isEmpty(adgroup)) {
                jsonObject.put("adgroup", adgroup);
            }
            if (!TextUtils.isEmpty(creative)) {
                jsonObject.put("creative", creative);
            }
            if (!TextUtils.isEmpty(clickLabel)) {
                jsonObject.put("clickLabel", clickLabel);
            }
            if (!TextUtils.isEmpty(adid)) {
                jsonObject.put("adid", adid);
            }

            Logger2.debug(TAG, "#saveAttribution=" +  jsonObject.toString());
            return jsonObject.toString();

        } catch (Exception e) {

            Logger2.debug(TAG, "#getAttribution error:" + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the cached JSON when there is one; otherwise, if Adjust is on the classpath, asks
     * Adjust.getAttribution() and caches the result only when it is non-empty. On an exception it
     * returns whatever was read before it, starting from an empty string.
     */
    public static String getAdjustAttribution(Context context)
    {
        PrefStore sp = new PrefStore(context);
        String attribution = "";
        try {
            attribution = sp.get(KEY_ADJUST_ATTRIBUTION);
            if (TextUtils.isEmpty(attribution)) {
                if (ThirdLibraryManager.hasClazz("com.adjust.sdk.Adjust")) {
                    attribution = getAttribution(context, Adjust.getAttribution());
                    if (!TextUtils.isEmpty(attribution)) {
                        saveToSp(context, KEY_ADJUST_ATTRIBUTION, attribution);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "#getAdjustAttribution error:" + e.getMessage());
        }
        return attribution;
    }

    /**
     * Forwards only resume and pause, to Adjust.onResume and Adjust.onPause; every other lifecycle
     * event does nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            Adjust.onResume();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }
}
