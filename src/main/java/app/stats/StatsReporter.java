/*
 * Reports promotion and silent-download analytics events. Each collect method builds the shared
 * parameter map, adds its own keys, sends the map under a fixed event name through BeylaEventUtil
 * and logs it. Any Exception inside is caught and logged instead of reaching the caller.
 * collectPullResult also buckets the pull duration against the scale table before sending.
 */
package app.stats;

import android.content.Context;

import com.talnero.analytics.NetworkNames;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.location.util.LocationUtils;
import com.talnero.net.NetworkUtils;
import com.talnero.openapi.BeylaEventUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class StatsReporter {
    /**
     * Bucket boundaries in seconds for formatRange. They step by one up to 15, then jump to 20, 30
     * and 50.
     */
    public static final float[] FORMAT_SCALES = new float[]{1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f, 11.0f, 12.0f, 13.0f, 14.0f, 15.0f, 20.0f, 30.0f, 50.0f};

    public static void collectDownloadArrived(Context context, String packageName) {
        try {
            HashMap params = buildCommonParams(context);
            params.put("game_package", packageName);
            sendEvent("SDK_SI_DOWNLOAD_ARRIVED", params);
            Logger2.d("SP.Stats", "#collectDownloadArrived: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectDownloadArrived: e" + e);
        }
    }

    public static void collectInstallationShow(Context context, String packageName) {
        try {
            HashMap params = buildCommonParams(context);
            params.put("game_package", packageName);
            sendEvent("SDK_SI_INSTALLATION_SHOW", params);
            Logger2.d("SP.Stats", "#collectInstallationShow: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectInstallationShow: e" + e);
        }
    }

    public static void collectInstallationShowFailed(Context context, String reason) {
        try {
            HashMap params = buildCommonParams(context);
            params.put("result", reason);
            sendEvent("SDK_SI_INSTALLATION_SHOW_FAILED", params);
            Logger2.d("SP.Stats", "#collectInstallationShowFailed: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectInstallationShowFailed: e" + e);
        }
    }

    public static void collectInstallationSuccess(Context context, String packageName) {
        try {
            HashMap params = buildCommonParams(context);
            params.put("game_package", packageName);
            sendEvent("SDK_SI_INSTALLATION_SUCCESS", params);
            Logger2.d("SP.Stats", "#collectInstallationSuccess: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectInstallationSuccess: e" + e);
        }
    }

    /**
     * The request id goes under pve_id here and again in collectDownloadFinish, so both events
     * carry the same key.
     */
    public static void collectDownloadStart(Context context, String requestId, String packageName) {
        try {
            HashMap params = buildCommonParams(context);
            params.put("game_package", packageName);
            params.put("pve_id", requestId);
            sendEvent("SDK_SI_DOWNLOAD_START", params);
            Logger2.d("SP.Stats", "#collectDownloadStart: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectDownloadStart: e" + e);
        }
    }

    public static void collectInstallationClick(Context context, String packageName, String result) {
        try {
            HashMap params = buildCommonParams(context);
            params.put("game_package", packageName);
            params.put("result", result);
            sendEvent("SDK_SI_INSTALLATION_CLICK", params);
            Logger2.d("SP.Stats", "#collectInstallationClick: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectInstallationClick: e" + e);
        }
    }

    public static void collectDownloadFinish(Context context, String requestId, String packageName, boolean success) {
        try {
            HashMap params = buildCommonParams(context);
            params.put("game_package", packageName);
            params.put("pve_id", requestId);
            // The boolean outcome is sent as the string "success" or "failed".
            params.put("result", success ? "success" : "failed");
            sendEvent("SDK_SI_DOWNLOAD_FINISH", params);
            Logger2.d("SP.Stats", "#collectDownloadFinish: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectDownloadFinish: e" + e);
        }
    }

    /**
     * The LinkedHashMap keeps insertion order: the common keys come first and each caller's keys
     * follow, which is also the order in the debug log. "time" is the capture time in
     * milliseconds, and the SDK version is a fixed string.
     */
    public static HashMap<String, String> buildCommonParams(Context context) {
        HashMap<String, String> params = new LinkedHashMap();
        params.put("app_id", AppInfoUtils.getAppId(context));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("country", LocationUtils.getCountryCode(context));
        params.put("pkg_name", context.getPackageName());
        params.put("version_name", AppInfoUtils.getVersionName(context));
        params.put("sdk_version_name", "1.0.0");
        return params;
    }

    /**
     * Every collect method sends its event through this single call, passing the map and the flag
     * true unchanged.
     */
    public static void sendEvent(String action, HashMap<String, String> params) {
        BeylaEventUtil.onEventWithParam(action, params, true);
    }

    public static void collectPullResult(Context context, String result, long duration) {
        try {
            // Durations outside 0..120s are reported as unknown
            if (duration < 0 || duration > 120000) {
                duration = -1;
            }
            HashMap params = buildCommonParams(context);
            params.put("result", result);
            params.put("m", "silent_download");
            // The numeric network type is turned into a name before it is sent.
            params.put("network", NetworkNames.getName(NetworkUtils.getNetworkType(context)));
            // For example, 3500 ms becomes 3.5 seconds before formatRange buckets it against
            // FORMAT_SCALES. An out-of-range duration, already set to -1 above, is sent as the
            // literal "-1".
            params.put("duration", duration == -1 ? "-1" : NetworkNames.formatRange(((float) duration) / 1000.0f, FORMAT_SCALES));
            sendEvent("CFG_PullResult", params);
            Logger2.d("SP.Stats", "#collectPullResult: " + params.toString());
        } catch (Exception e) {
            Logger2.e("SP.Stats", "#collectPullResult: e" + e);
        }
    }
}
