/*
 * Builds analytics event maps for config pulls, display, clicks, downloads, installs and playback,
 * and sends each through VideoDownloadHelper.logEvent under a fixed event name. Every collect
 * method starts from buildCommonParams, adds event-specific keys and logs the map at debug level.
 * A static sessionId ties events together: collectStvShow replaces it with a random UUID, and most
 * other events copy its current value into the sid key. Each collect method catches every
 * exception and only logs it, so reporting failures never reach the caller.
 */
package app.stats2;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.analytics.NetworkNames;
import com.talnero.common.settings.Logger2;
import com.talnero.beyla.device.DeviceHelper;
import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.location.util.LocationUtils;
import com.talnero.net.NetworkUtils;

import app.model.TaskInfo;
import app.videodownload.VideoDownloadHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class VpStats {
    private static final String TAG = "VP.Stats";
    /**
     * Empty until the first collectStvShow; events reported before that carry an empty sid value.
     */
    public static String sessionId = "";
    /**
     * Bucket edges in seconds that collectPullResult passes to NetworkNames.formatRange after
     * converting the pull time from milliseconds.
     */
    public static final float[] durationBuckets = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 30, 50};

    /**
     * Reports a config pull result without a sid, using an empty package and jump type -1 for the
     * common fields.
     */
    public static void collectPullResult(final Context context, String result, long duration) {
        try {
            long value;

            // Durations below zero or above 120000 ms are sent as the literal -1 instead of a
            // range; for example 150000 becomes -1 while 4500 stays 4500.
            if (duration < 0 || duration > 2 * 60 * 1000) {
                value = -1;

            } else {
                value = duration;
            }

            HashMap<String, String> params = buildCommonParams(context, "", -1);

            params.put("result", result);
            params.put("m", "vp");

            params.put("network", NetworkNames.getName(NetworkUtils.getNetworkType(context)));

            // The float division keeps fractions, so 4500 ms reaches formatRange as 4.5 seconds.
            params.put("duration", value == -1 ? "-1" : NetworkNames.formatRange(value * 1.0f / 1000, durationBuckets));
            Logger2.debug(TAG, "#collectPullResult: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_CFG_PullResult", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectPullResult: e" + e);
        }
    }

    /**
     * This method dereferences model, so a null model throws inside the try, is only logged, and
     * no event is sent. The same holds for every other method here that reads model fields without
     * a null check.
     */
    public static void collectStvDownloadStart(final Context context, TaskInfo model) {
        try {

            HashMap<String, String> params = buildCommonParams(context, model.gamePackage, model.jumpType);

            params.put("sid", sessionId);

            Logger2.debug(TAG, "STV_DOWNLOAD_START: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_DOWNLOAD_START", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvDownloadStart: e" + e);
        }
    }

    /**
     * Same fields as the start event; only the event name differs.
     */
    public static void collectStvDownloadFinish(final Context context, TaskInfo model) {
        try {

            HashMap<String, String> params = buildCommonParams(context, model.gamePackage, model.jumpType);

            params.put("sid", sessionId);

            Logger2.debug(TAG, "STV_DOWNLOAD_FINISH: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_DOWNLOAD_FINISH", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvDownloadFinish: e" + e);
        }
    }

    /**
     * Takes the package and jump type directly, so it needs no task model.
     */
    public static void collectStvSilenceInstallStart(final Context context, String gamePkg, int jumpType) {
        try {

            HashMap<String, String> params = buildCommonParams(context, gamePkg, jumpType);

            params.put("sid", sessionId);

            Logger2.debug(TAG, "STV_SILENCE_INSTALL_START: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_SILENCE_INSTALL_START", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvSilenceInstallStart: e" + e);
        }
    }

    /**
     * Fills the fields every event shares and returns a LinkedHashMap, so keys keep insertion
     * order in the debug log and in the map given to logEvent. It catches nothing itself; an
     * exception from any lookup propagates to the calling collect method, which logs it and sends
     * nothing.
     */
    public static HashMap<String, String> buildCommonParams(final Context context, String pkg, int jumpType) {

        HashMap<String, String> params = new LinkedHashMap<>();

        params.put("jump_type", String.valueOf(jumpType));
        params.put("pkg_name", context.getPackageName());
        params.put("app_id", AppInfoUtils.getAppId(context));
        params.put("version_name", AppInfoUtils.getVersionName(context));
        params.put("sdk_version_name", AppInfoUtils.getSdkVersionName());
        // pkg goes in as given; collectPullResult passes an empty string, as do collectStvCanShow
        // and collectStvShow when their model is null.
        params.put("game_package", pkg);
        params.put("country", LocationUtils.getCountryCode(context));
        String deviceId = DeviceHelper.getDeviceId();
        params.put("device_id", deviceId);

        return params;
    }

    /**
     * Install start and finish share this shape: common fields plus the current sid.
     */
    public static void collectStvInstallStart(final Context context, String gamePkg, int jumpType) {
        try {

            HashMap<String, String> params = buildCommonParams(context, gamePkg, jumpType);

            params.put("sid", sessionId);

            Logger2.debug(TAG, "STV_INSTALL_START: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_INSTALL_START", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvInstallStart: e" + e);
        }
    }

    public static void collectStvInstallFinish(final Context context, String gamePkg, int jumpType) {
        try {

            HashMap<String, String> params = buildCommonParams(context, gamePkg, jumpType);

            params.put("sid", sessionId);

            Logger2.debug(TAG, "STV_INSTALL_FINISH: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_INSTALL_FINISH", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvInstallFinish: e" + e);
        }
    }

    /**
     * Unlike most events it sends no sid, and a null model falls back to an empty package and jump
     * type 0.
     */
    public static void collectStvCanShow(final Context context, boolean canShow, String
            triggerScene, final TaskInfo model) {
        try {
            String pkg = "";
            int jumpType = 0;
            if (null != model) {
                pkg = model.gamePackage;
                jumpType = model.jumpType;
            }

            HashMap<String, String> params = buildCommonParams(context, pkg, jumpType);

            // The boolean is reported as the strings success or fail.
            params.put("can_show", canShow ? "success" : "fail");
            // The key is left out entirely when the scene is null or empty.
            if (!TextUtils.isEmpty(triggerScene)) {
                params.put("trigger_scene", triggerScene);
            }

            Logger2.debug(TAG, "STV_CAN_SHOW: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_CAN_SHOW", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvCanShow: e" + e);
        }
    }

    /**
     * Adds the click time as epoch milliseconds next to the current sid.
     */
    public static void collectStvClicked(final Context context, final TaskInfo model) {
        try {

            HashMap<String, String> params = buildCommonParams(context, model.gamePackage, model.jumpType);

            params.put("sid", sessionId);
            params.put("time", String.valueOf(System.currentTimeMillis()));

            Logger2.debug(TAG, "STV_CLICK: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_CLICK", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvClicked: e" + e);
        }
    }

    /**
     * Adds the url as the download_url field alongside the task's common fields and sid.
     */
    public static void collectStvDownloadError(final Context context, final TaskInfo model, String
            url) {
        try {

            HashMap<String, String> params = buildCommonParams(context, model.gamePackage, model.jumpType);

            params.put("sid", sessionId);
            params.put("download_url", url);

            Logger2.debug(TAG, "STV_DOWNLOAD_ERROR: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_DOWNLOAD_ERROR", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvDownloadError: e" + e);
        }
    }

    /**
     * duration and endType are sent exactly as the caller formats them; unlike collectPullResult,
     * no bucketing is applied here.
     */
    public static void collectStvPlayEnd(final Context context, final TaskInfo model, String
            duration, String endType) {
        try {

            HashMap<String, String> params = buildCommonParams(context, model.gamePackage, model.jumpType);

            params.put("sid", sessionId);
            params.put("time", String.valueOf(System.currentTimeMillis()));
            params.put("duration", duration);
            params.put("end_type", endType);

            Logger2.debug(TAG, "STV_PLAY_END: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_PLAY_END", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvPlayEnd: e" + e);
        }
    }

    /**
     * Starts a session: each call, successful or failed, replaces sessionId, and later events
     * report under the new value.
     */
    public static void collectStvShow(final Context context, final TaskInfo model, String
            result, String errReason, String scene) {
        try {
            String pkg = "";
            int jumpType = 0;
            if (null != model) {
                pkg = model.gamePackage;
                jumpType = model.jumpType;
            }

            HashMap<String, String> params = buildCommonParams(context, pkg, jumpType);

            // Assigned after buildCommonParams, so if that throws, the previous sessionId stays in
            // place.
            sessionId = String.valueOf(UUID.randomUUID());

            params.put("sid", sessionId);
            params.put("time", String.valueOf(System.currentTimeMillis()));
            params.put("result", result);
            // fail_reason is added only when result equals fail exactly and the reason is
            // non-empty.
            if ("fail".equals(result) && !TextUtils.isEmpty(errReason)) {
                params.put("fail_reason", errReason);
            }

            if (!TextUtils.isEmpty(scene)) {
                params.put("trigger_scene", scene);
            }

            Logger2.debug(TAG, "STV_SHOW: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_SHOW", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvShow: e" + e);
        }
    }

    public static void collectStvSilenceInstallResult(final Context context, String gamePkg, int
            jumpType, String result, String errReason) {
        try {

            HashMap<String, String> params = buildCommonParams(context, gamePkg, jumpType);

            params.put("sid", sessionId);
            params.put("result", result);
            // Unlike collectStvShow, the reason is added for any fail result, even when it is null
            // or empty.
            if ("fail".equals(result)) {
                params.put("fail_reason", errReason);
            }

            Logger2.debug(TAG, "STV_SILENCE_INSTALL_RESULT: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_SILENCE_INSTALL_RESULT", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectStvSilenceInstallResult: e" + e);
        }
    }

    /**
     * Same shape as the install events: common fields plus the current sid.
     */
    public static void collectOpenBrowser(final Context context, String gamePkg, int jumpType) {
        try {

            HashMap<String, String> params = buildCommonParams(context, gamePkg, jumpType);

            params.put("sid", sessionId);

            Logger2.debug(TAG, "STV_OPEN_BROWSER: " + params.toString());

            VideoDownloadHelper.logEvent(context, "STV_OPEN_BROWSER", params);
        } catch (Exception e) {
            Logger2.error(TAG, "#collectOpenBrowser: e" + e);
        }
    }
}
