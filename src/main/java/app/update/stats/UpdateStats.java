/*
 * Builds analytics events for each step of the update flow and forwards them through StatsHelper.
 * Every event starts from buildCommonParams, adds its own fields, and is usually logged before
 * sending. A static start time, set when a download begins, gives finish and cancel their
 * durations. Download start and install finish also save a version snapshot under
 * install_statistics in DownloadPrefs.
 */
package app.update.stats;

import android.content.Context;
import android.os.Build;

import com.talnero.common.settings.Logger2;
import com.talnero.ads.ad.AppInfoUtils;

import app.update.download.UpdateUtils;
import app.download3.DownloadPrefs;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStats {

    /**
     * Shared by download start, finish and cancel. It stays 0 until a start is reported, so a
     * finish or cancel before that sends the full current epoch time as the duration.
     */
    public static long downloadStartTime;

    /**
     * 弹窗曝光
     */
    public static void reportDialogShow(Context context) {
        // A null context sends nothing. Exceptions from building or sending are logged and
        // dropped.
        if (context == null) {
            return;
        }
        try {
            HashMap<String, String> params = buildCommonParams(context);
            Logger2.debug("SU.Stats", "reportDialogShow: " + params.toString());
            send(context, "SDK_UpdateDialogShow", params);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportDialogShow error : " + e.getMessage());
        }
    }

    /**
     * 弹窗点击
     *
     * @param click   0-cancel, 1-comfirm
     */
    public static void reportDialogClick(Context context, String click) {
        if (context == null) {
            return;
        }

        try {
            HashMap<String, String> params = buildCommonParams(context);
            params.put("click", click);
            Logger2.debug("SU.Stats", "reportDialogClick: " + params.toString());
            send(context, "SDK_UpdateDialogClick", params);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportDialogClick error : " + e.getMessage());
        }
    }

    public static void reportDownloadError(Context context, String jumpType, String error) {
        if (context == null) {
            return;
        }

        try {
            HashMap<String, String> params = buildCommonParams(context);
            params.put("jumpType", jumpType);
            params.put("exception", error);
            // Device fields go only with errors: the Android SDK level, the manufacturer and the
            // model.
            params.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
            params.put("manufacture", Build.MANUFACTURER);
            params.put("device_model", Build.MODEL);
            Logger2.debug("SU.Stats", "reportAppDownloadError: " + params.toString());
            send(context, "SDK_UpdateDownloadError", params);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportAppDownloadError error : " + e.getMessage());
        }

    }

    public static void reportDownloadStart(Context context, String jumpType) {
        if (context == null) {
            return;
        }

        try {
            // The time is taken before building params, so a later finish or cancel duration
            // counts from this call.
            downloadStartTime = System.currentTimeMillis();
            HashMap<String, String> params = buildCommonParams(context);
            params.put("jumpType", jumpType);
            Logger2.debug("SU.Stats", "reportAppDownloadStart: " + params.toString());
            send(context, "SDK_UpdateDownloadStart", params);
            // Starting a download also overwrites the stored install_statistics snapshot with this
            // jump type.
            reportInstall(context, jumpType);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportAppDownloadStart error : " + e.getMessage());
        }
    }

    /**
     * Saves the target and current version names and codes, plus the jump type, as JSON under
     * install_statistics, replacing any earlier value. Nothing is sent from here, and JSON errors
     * are only printed.
     */
    public static void reportInstall(Context context, String jumpType) {
        try {
            final JSONObject object = new JSONObject();
            object.put("versionCode", UpdateUtils.getUpgradeInt("versionCode"));
            object.put("versionName", UpdateUtils.getUpgradeString("versionName"));
            object.put("oldVersionName", AppInfoUtils.getVersionName(context));
            object.put("oldVersionCode", AppInfoUtils.getVersionCode(context));
            object.put("jumpType", jumpType);
            DownloadPrefs.getInstance().putString("install_statistics", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportDownloadFinish(Context context, String jumpType) {
        if (context == null) {
            return;
        }

        try {
            // The duration is in milliseconds since the last reportDownloadStart; for example, a
            // start at 1000 and a finish at 61000 give "60000".
            long duration = System.currentTimeMillis() - downloadStartTime;
            HashMap<String, String> params = buildCommonParams(context);
            params.put("jumpType", jumpType);
            params.put("duration", String.valueOf(duration));
            Logger2.debug("SU.Stats", "reportAppDownloadFinish: " + params.toString());
            send(context, "SDK_UpdateDownloadFinish", params);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportAppDownloadFinish error : " + e.getMessage());
        }
    }

    public static void reportInstallStart(Context context, String jumpType) {
        if (context == null) {
            return;
        }

        try {
            HashMap<String, String> params = buildCommonParams(context);
            params.put("jumpType", jumpType);
            Logger2.debug("SU.Stats", "reportAppInstallStart: " + params.toString());
            send(context, "SDK_UpdateInstallStart", params);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportAppInstallStart error : " + e.getMessage());
        }
    }

    public static void reportInstallFinish(Context context, String jumpType) {
        if (context == null) {
            return;
        }

        try {
            HashMap<String, String> params = buildCommonParams(context);
            params.put("jumpType", jumpType);
            Logger2.debug("SU.Stats", "reportAppInstallFinish: " + params.toString());
            send(context, "SDK_UpdateInstallFinish", params);
            // Rewrites the install snapshot, replacing the one written at download start.
            reportInstall(context, jumpType);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportAppInstallFinish error : " + e.getMessage());
        }
    }

    public static void reportDownloadCancel(Context context, String jumpType) {
        if (context == null) {
            return;
        }

        try {
            // Measured the same way as in reportDownloadFinish, from the shared start time.
            long duration = System.currentTimeMillis() - downloadStartTime;
            HashMap<String, String> params = buildCommonParams(context);
            params.put("jumpType", jumpType);
            params.put("duration", String.valueOf(duration));
            Logger2.debug("SU.Stats", "reportAppDownloadCancel: " + params.toString());
            send(context, "SDK_UpdateDownloadCancel", params);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "reportAppDownloadCancel error : " + e.getMessage());
        }
    }

    public static void reportInstallSource(Context context, String lastGapVersion, int gapVersionCode,
                                           String source) {
        if (context == null) {
            return;
        }

        try {
            HashMap<String, String> params = buildCommonParams(context);
            params.put("installSource", source);
            params.put("oldVersionName", lastGapVersion);
            params.put("oldVersionCode", String.valueOf(gapVersionCode));
            // Unlike the other events, this one carries its send time in milliseconds.
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            Logger2.debug("SU.Stats", "SDK_UpdateInstallSource: " + params.toString());
            send(context, "SDK_UpdateInstallSource", params);
        } catch (Exception e) {
            Logger2.debug("SU.Stats", "SDK_UpdateInstallSource error : " + e.getMessage());
        }
    }

    public static void reportSilentInstallStart(Context context, String jumpType) {
        if (context == null) {
            return;
        }
        // Neither this method nor reportSilentInstallResult has a try block, so a failure while
        // building params or sending reaches the caller.
        HashMap<String, String> params = buildCommonParams(context);
        params.put("jumpType", jumpType);
        send(context, "UPDATE_SILENCE_INSTALL_START", params);
    }

    public static void reportSilentInstallResult(Context context, String status, String code,
                                                 String reason, String jumpType) {
        if (context == null) {
            return;
        }
        HashMap<String, String> params = buildCommonParams(context);
        params.put("jumpType", jumpType);
        params.put("status", status);
        // code and reason are added only when status is exactly "fail". Any other status sends
        // just jumpType and status on top of the common fields.
        if ("fail".equals(status)) {
            params.put("code", code);
            params.put("reason", reason);
        }
        send(context, "UPDATE_SILENCE_INSTALL_RESULT", params);
    }

    /**
     * build common params for update stats
     */
    public static HashMap<String, String> buildCommonParams(Context context) {
        // LinkedHashMap keeps insertion order, so the host versionName, versionCode and package
        // name lead every event and every logged string.
        HashMap<String, String> params = new LinkedHashMap();
        params.put("versionName", AppInfoUtils.getVersionName(context));
        params.put("versionCode", String.valueOf(AppInfoUtils.getVersionCode(context)));
        params.put("pkgName", context.getPackageName());
        return params;
    }


    public static void send(Context context, String eventName, HashMap<String, String> properties) {
        StatsHelper.send(context, eventName, properties);
    }
}
