/*
 * Fetches a remote configuration as JSON. It picks a server URL, builds a POST body describing the
 * app and device, posts it with up to three attempts, then checks the HTTP status and the reply's
 * ret_code field. Each outcome of fetchConfigs, success or failure, is reported to
 * CloudConfigStats with a status string, the caller's portal and level, and the time elapsed since
 * the fetch began. The static devMode and localConfigJson fields are shared by all instances: the
 * first caches the host choice, and the second can replace the server's reply body.
 */
package com.talnero.ccf.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.beyla.util.ParamEncoder;
import com.talnero.cloudconfig.CloudConfigReader;
import com.talnero.cloudconfig.CloudConfigStats;
import com.talnero.common.settings.Logger2;
import com.talnero.beyla.device.DeviceHelper;
import com.talnero.common.utils.SimHelper;
import com.talnero.ads.ad.AppInfoUtils;
import app.game.HttpUtils;
import app.game.UrlResponse;
import com.talnero.openapi.EnvHelper;
import com.talnero.openapi.LocationHelper;
import com.talnero.openapi.UserInfoHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class CloudConfigFetcher {
    /**
     * Null until getConfigHost first needs it, which then stores EnvHelper.isDevHost; setting it
     * beforehand skips that check for the whole process.
     */
    public static Boolean devMode;
    /**
     * When non-empty, this replaces the server reply body, but only after a real request has
     * returned HTTP 200.
     */
    public static String localConfigJson = "";

    private static String logTag = "ccf.Cloud.Request";
    private static final String devConfigUrl = "http://dev.cloudconfig.example/commonConfig";
    private static final String prodConfigUrl = "https://cloudconfig.example/commonConfig";
    public static final String CONFIG_URL_KEY = "com.talnero.ccf.CONFIG_URL";
    private static final int connectTimeout = 30 * 1000;
    private static final int readTimeout = 30 * 1000;
    /**
     * The 100x strings mark local or transport failures; the HTTP prefix gets the status appended,
     * so a 404 is reported as "1002_404".
     */
    private static final String CODE_REQUEST_BODY_FAILED = "1000";
    private static final String CODE_NO_RESPONSE = "1001";
    private static final String CODE_HTTP_ERROR_PREFIX = "1002_";
    private static final String CODE_EMPTY_JSON = "1003";
    private static final String CODE_PARSE_EXCEPTION = "1004";
    private static final String CODE_RET_UNKNOWN = "10003";
    private static final String CODE_RET_SUCCESS = "10000";
    private static final String CODE_RET_ERROR_1 = "10001";
    private static final String CODE_RET_ERROR_2 = "10002";

    /**
     * Only IOException triggers another attempt, and each failed attempt is followed by a random
     * pause. After three failures this returns null, which fetchConfigs reports as no response.
     */
    private UrlResponse postWithRetry(String url, Map<String, String> postParams) {
        int retryCount = 0;
        while (retryCount < 3) {
            try {
                return HttpUtils.post(url, postParams, connectTimeout, readTimeout);
            } catch (IOException e) {
                // The pre-increment inside the message is the only place the counter advances, so
                // it is what ends the loop after three failures.
                Logger2.e(logTag, "doRetryPost(): URL: " + url + ", Retry count:" + (++retryCount) + " and exception:" + e.toString());
                try {
                    // A fresh generator seeded with the clock gives a pause of 0 to 9999 ms; an
                    // interrupt during the pause is swallowed.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(10 * 1000));
                } catch (Exception e1) {
                }
            }
        }
        return null;
    }

    /**
     * The empty app id makes createReqBody fall back to AppInfoUtils.getAppId.
     */
    private Map<String, String> createReqBodyDefault(Context context) {
        return createReqBody(context, "");
    }

    /**
     * Collects app, user, locale, screen, SIM and device fields into one JSON object, encodes its
     * text with ParamEncoder and wraps it under the single form key "param". Returns null if any
     * lookup or the encoding throws, or if the encoded text is empty. The public static form lets
     * a caller supply an explicit app id instead of the installed one.
     */
    public static Map<String, String> createReqBody(Context context, String appIdInDevPage) {
        String jsonEncoded = null;
        try {
            JSONObject postParams = new JSONObject();
            Resources resources = context.getResources();
            postParams.put("app_pkg", AppInfoUtils.getAppPackageName(context));
            postParams.put("app_id", TextUtils.isEmpty(appIdInDevPage) ? AppInfoUtils.getAppId(context) : appIdInDevPage);
            postParams.put("app_ver", AppInfoUtils.getVersionCode(context));
            postParams.put("sdk_ver", AppInfoUtils.getSdkVersionName());
            postParams.put("sdk_ver_c", AppInfoUtils.getSdkVersionCode());
            postParams.put("is_plat_app", AppInfoUtils.isPlatformApp());
            postParams.put("release_channel", UserInfoHelper.getChannel());
            postParams.put("uid", UserInfoHelper.getUserId());

            // Sends the locally stored ccf_version so the request carries which config version the
            // client already holds.
            postParams.put("config_version", CloudConfigReader.getString(context, "ccf_version"));

            postParams.put("geo", LocationHelper.createGeoInfo());
            postParams.put("device_id", DeviceHelper.getDeviceId());
            postParams.put("beyla_id", BeylaIdHelper.getBeylaId());
            postParams.put("android_id", DeviceHelper.getAlternateId());
            postParams.put("gaid", DeviceHelper.getGaid(context));
            postParams.put("sim_country", SimHelper.getSimCountry(context));
            postParams.put("os_type", "android");
            postParams.put("os_version", Build.VERSION.SDK_INT);
            postParams.put("screen_width", resources.getDisplayMetrics().widthPixels);
            postParams.put("screen_height", resources.getDisplayMetrics().heightPixels);
            postParams.put("brand", Build.BRAND);
            postParams.put("manufacturer", Build.MANUFACTURER);
            postParams.put("device_model", Build.MODEL);
            postParams.put("country", resources.getConfiguration().locale.getCountry());
            // Short English standard-time name, since the false argument ignores daylight saving.
            postParams.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH));
            postParams.put("lang", resources.getConfiguration().locale.getLanguage());
            postParams.put("dpi", resources.getDisplayMetrics().densityDpi);
            postParams.put("sim_count", DeviceHelper.getSimCount(context));
            postParams.put("sim_active_cnt", DeviceHelper.getActiveSimCount(context));
            postParams.put("ts", System.currentTimeMillis());

            postParams.put("ram_avail_size", DeviceHelper.getAvailableRam(context));
            postParams.put("ram_total_size", DeviceHelper.getTotalRam());
            postParams.put("device_cpu_abi", Build.CPU_ABI);

            Logger2.d(logTag, "createCloudReqBody postParams = " + postParams.toString());

            // Any exception above lands in the catch below and leaves jsonEncoded null.
            jsonEncoded = ParamEncoder.encode(postParams.toString());
        } catch (Exception e) {
            Logger2.d(logTag, "error = " + e);
        }
        // Null or empty output yields null, which fetchConfigs reports as 1000.
        if (TextUtils.isEmpty(jsonEncoded)) {
            return null;
        }
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("param", jsonEncoded);
        Logger2.d(logTag, "createCloudReqBody encoded postParams = " + postMap.toString());
        return postMap;
    }

    /**
     * Resolves in order: a configured URL for CONFIG_URL_KEY, then the dev or prod constant chosen
     * by devMode.
     */
    private String getConfigHost(Context context) {
        // A config server set for this app (system property or meta-data) comes first.
        String host = EnvHelper.getServerUrl(context, CONFIG_URL_KEY);
        if (host != null) {
            return host;
        }
        // Evaluated once and cached in the static field, so later calls reuse the first answer.
        if (CloudConfigFetcher.devMode == null) {
            CloudConfigFetcher.devMode = EnvHelper.isDevHost(context);
            Logger2.d(logTag, "#getConfigHost init " + "isDevMode = " + CloudConfigFetcher.devMode);
        }
        return CloudConfigFetcher.devMode ? devConfigUrl : prodConfigUrl;
    }

    /**
     * Runs body build, POST, status check, body choice and ret_code check in that order; the first
     * failing step reports its code and returns null. The portal and level arguments are only
     * passed through to the stats report.
     */
    public JSONObject fetchConfigs(Context context, String portal, int level) throws SocketTimeoutException {
        // elapsedRealtime is monotonic, so durations are not skewed by wall-clock changes.
        long startTime = SystemClock.elapsedRealtime();
        String configHost = getConfigHost(context);
        String appId = AppInfoUtils.getAppId(context);
        Map<String, String> reqBody = createReqBodyDefault(context);
        if (reqBody == null) {
            Logger2.d(logTag, appId + "#request createCloudReqBody failed");
            long dur = SystemClock.elapsedRealtime() - startTime;
            CloudConfigStats.reportPullResult(context, CODE_REQUEST_BODY_FAILED, portal,dur,level);
            return null;
        }
        UrlResponse response = postWithRetry(configHost, reqBody);
        Logger2.d(logTag, appId + "#getConfigsFromCloud response = " + response);
        if (response == null) {
            Logger2.d(logTag, "#request getUrlResponse failed");
            long dur = SystemClock.elapsedRealtime() - startTime;
            CloudConfigStats.reportPullResult(context, CODE_NO_RESPONSE, portal,dur,level);
            return null;
        }

        // This duration serves the HTTP-error and empty-body reports, and also the parse-failure
        // report, because it is only recomputed after the JSON parses.
        long dur = SystemClock.elapsedRealtime() - startTime;
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            Logger2.d(logTag, appId + "#getConfigsFromCloud Get configs failed and status code = " + response.getStatusCode());
            CloudConfigStats.reportPullResult(context, CODE_HTTP_ERROR_PREFIX + response.getStatusCode(), portal,dur,level);
            return null;
        }

        // The local override is consulted only here, so a failed request still fails even when
        // localConfigJson is set.
        String json = TextUtils.isEmpty(localConfigJson) ? response.getContent() : localConfigJson;
        if (!TextUtils.isEmpty(localConfigJson)) {
            Logger2.i(logTag, appId + "#getConfigsFromCloud from local.");
        }
        if (TextUtils.isEmpty(json)) {
            Logger2.d(logTag, appId + "#getConfigsFromCloud The json is empty.");
            CloudConfigStats.reportPullResult(context, CODE_EMPTY_JSON, portal,dur,level);
            return null;
        }

        try {
            JSONObject data = new JSONObject(json);
            // optInt returns 0 for a missing or non-numeric field, which falls into the unknown
            // branch and is reported as 10003.
            int result = data.optInt("ret_code");
            dur =  SystemClock.elapsedRealtime() - startTime;
            Logger2.d(logTag, appId + "#getConfigsFromCloud Get configs success and result = " + result);
            // Only 10000 returns the parsed object; 10001 and 10002 keep their own report codes,
            // and any other value is grouped as 10003.
            if (result == 10000) {
                CloudConfigStats.reportPullResult(context, CODE_RET_SUCCESS, portal,dur,level);
                return data;
            } else {
                if (result == 10001) {
                    CloudConfigStats.reportPullResult(context, CODE_RET_ERROR_1, portal, dur, level);
                } else if (result == 10002) {
                    CloudConfigStats.reportPullResult(context, CODE_RET_ERROR_2, portal, dur, level);
                } else {
                    CloudConfigStats.reportPullResult(context, CODE_RET_UNKNOWN, portal, dur, level);
                }
                return null;
            }
        } catch (Exception e) {
            Logger2.d(logTag, "Exception = " + e);
            CloudConfigStats.reportPullResult(context, CODE_PARSE_EXCEPTION, portal, dur, level);
            return null;
        }
    }
}
