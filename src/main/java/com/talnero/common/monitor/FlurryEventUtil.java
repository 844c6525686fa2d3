/*
 * Forwards analytics events, payments and timed events to the Flurry SDK. Each public method first
 * checks by reflection that the FlurryAgent class loads and declares some logEvent method, and
 * does nothing otherwise. Events with parameters go through buildParams on a copy of the caller's
 * map. buildParams adds network type, unit SDK version name and country. When the map, country
 * included, has more than eight entries, it trims the result to at most ten, taking priority keys
 * first and then arbitrary remaining keys.
 */
package com.talnero.common.monitor;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.talnero.beyla.entity.AppEntity;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.analytics.NetworkNames;
import com.talnero.net.NetworkUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FlurryEventUtil {
    private static final String TAG = "FlurryEventUtil";

    /**
     * Looked up by name through reflection so the calls below turn into no-ops when this class
     * cannot be loaded.
     */
    private static String flurryClassName = "com.flurry.android.FlurryAgent";

    /**
     * Order matters: when trimming, these keys are copied first, in this order, until ten entries
     * are reached.
     */
    private static final String[] PRIORITY_KEYS = { "pve_id", "detail_portal", "load_portal", "portal", "duration", "has_cache",
            "layer_type", "plat", "pid", "lid", "sid", "rid" ,"sts","ad_type","sn", "has_loading","sdk_version",
            "exfo", "lfo", "et"};
    /**
     * 限制参数个数
     */
    private static Map<String, String> buildParams(@NonNull HashMap<String, String> params) {
        // Seeded with network name and SDK version, so these two always count toward the ten-entry
        // limit.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("network", NetworkNames.getName(NetworkUtils.getNetworkType(Registry.getContext())));
        mParams.put("unit_sdk_ver_name", AppEntity.unitSdkVerName);
        // Writes into the argument; the public callers pass a copy, so their own map is left
        // untouched.
        params.put("country", Locale.getDefault().getCountry());
        // Example: seven caller entries plus country make eight, giving 2 + 8 = 10 entries, all
        // kept.
        if (params.size() <= 8) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mParams.put(entry.getKey(), entry.getValue());
            }
            Logger2.debug(TAG, "flurry params count:" + mParams.size() + ",param is:" + mParams.toString());
            return mParams;
        }
        int mSize = mParams.size();
        for (String key : PRIORITY_KEYS) {
            if (mSize == 10) {
                break;
            }
            if (params.containsKey(key)) {
                mParams.put(key, params.get(key));
                mSize++;
                // Removed so the fill loop below only meets keys that were not priority picks.
                params.remove(key);
            }
        }
        if (mSize < 10) {
            // Each pass adds the first key not yet copied, in HashMap iteration order, so which
            // extras survive is not predictable. If keys run out, fewer than ten remain. Example:
            // twelve caller entries (thirteen with country) with three priority keys give 2 + 3 =
            // 5, then five passes fill the map to 10.
            for (int i = 0; i < 10 - mSize; i++) {
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    if (!mParams.containsKey(key)) {
                        mParams.put(key, params.get(key));
                        break;
                    }
                }
            }
        }
        Logger2.debug(TAG, "flurry params count:" + mParams.size() + ",param is:" + mParams.toString());
        return mParams;
    }

    public static void logEvent(String eventId) {
        if (hasFlurryClass() && hasLogEventMethod()) {
            Logger2.debug(TAG, "flurry onEventNoParam：" + eventId);
            FlurryAgent.logEvent(eventId);
        }
    }

    public static void logPaymentIntent(int requestCode, Intent data,  Map<String, String> parameters){
        if (hasFlurryClass() && hasLogEventMethod()) {
            FlurryAgent.logPayment(requestCode, data, parameters);
            Logger2.debug(TAG, "onEventPayment：" + requestCode);
        }
    }

    public static void logPayment(String productName, String productId, int quantity,
            double price, String currency, String transactionId, Map<String, String> parameters){
        if (hasFlurryClass() && hasLogEventMethod()) {
            FlurryAgent.logPayment(productName, productId, quantity, price, currency, transactionId, parameters);
            Logger2.debug(TAG, "onEventPayment：" + productName);
        }
    }

    public static void logEventWithParams(String eventId, @NonNull HashMap<String, String> params) {
        if (hasFlurryClass() && hasLogEventMethod()) {
            Logger2.debug(TAG, "flurry onEventWithParam：" + eventId);
            // The copy keeps buildParams from adding country to, or removing priority keys from,
            // the caller's map.
            FlurryAgent.logEvent(eventId, buildParams(new HashMap<>(params)));
        }
    }

    public static void logTimedEvent(String eventId, @NonNull HashMap<String, String> params) {
        if (hasFlurryClass() && hasLogEventMethod()) {
            Logger2.debug(TAG, "flurry onEventWithTime：" + eventId);
            // The true flag starts a timed event, which endTimedEvent closes later using the same
            // id.
            FlurryAgent.logEvent(eventId, buildParams(new HashMap<>(params)), true);
        }
    }

    public static void endTimedEvent(String eventId) {
        if (hasFlurryClass() && hasLogEventMethod()) {
            Logger2.debug(TAG, "flurry onEventEndTime：" + eventId);
            FlurryAgent.endTimedEvent(eventId);
        }
    }

    private static boolean hasFlurryClass(){
        try {
            Class.forName(flurryClassName);
            return true;
        }catch (Throwable e) {
            Logger2.debug(TAG, "#hasClazz hasNo = " + flurryClassName);
            return false;
        }
    }

    private static Class getFlurryClass(){
        try {
            return Class.forName(flurryClassName);
        }catch (Throwable e) {
            Logger2.debug(TAG, "#getClazz hasNo = " + flurryClassName);
            return null;
        }
    }

    private static boolean hasLogEventMethod(){
        try{
            // If the class is missing, getFlurryClass returns null; the resulting
            // NullPointerException is caught below and reported as false.
            Method[] methods = getFlurryClass().getDeclaredMethods();
            for (Method method : methods) {
                if ("logEvent".equals(method.getName())){
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            Logger2.debug(TAG, "#hasMethod exception = " + e.getMessage());
            return false;
        }
    }
}
