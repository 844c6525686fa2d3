/*
 * Keeps the fetched upgrade config and the caller's context and callback in static fields, and
 * decides whether to show the update dialog. The entry points store the context, and the fetch
 * paths run requestConfig on a background task and then call checkUpdate. checkUpdate compares the
 * remote versionCode with the installed one, checks storage permission and a saved game-level
 * flag, and posts the dialog on the main thread. Outcomes that stop the flow go to the callback as
 * codes 1001 or 1004. The getters read fields of the "upgradeInfo" object and fall back to "" or
 * -1.
 */
package app.update.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.widget.ToastUtils;
import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.commonutils.CommonUtils;
import com.talnero.net.NetworkUtils;
import com.talnero.update.openapi.UpdateManager.UpdateCallback;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.GameUpgradeClient;

public class UpdateUtils {
    private static GameUpgradeClient requester;
    private static JSONObject responseJson;
    private static Context appContext;
    private static UpdateCallback callback;
    /**
     * Makes init take effect once per process; later calls return at once.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set by the first unforced checkUpdate and never cleared in this class, so only one unforced
     * check per process gets past the guard.
     */
    private static AtomicBoolean checkRunning = new AtomicBoolean(false);
    /**
     * The first checkForUpdate always fetches; later calls reuse responseJson if one is cached.
     */
    private static boolean firstRequest = true;
    /**
     * Stops overlapping fetches; requestUpdate sets it on the caller's thread and requestConfig
     * clears it on the task thread once the fetch returns.
     */
    private static boolean requesting = false;

    private static void requestConfig() {
        // Overwrites the cached config with whatever extractData returns; requestUpdate reports a
        // null result as error 1004.
        JSONObject result = requester.fetchGameInfo(appContext);
        requesting = false;
        responseJson = GameUpgradeClient.extractData(result);
    }

    public static boolean hasNewVersion() {
        try {
            String pkg = getUpgradeString("packageName");
            int remoteVersionCode = getUpgradeInt("versionCode");
            int localVersionCode = (int) AppInstallChecker.getInstalledVersion(appContext, pkg);
            // The remote version is newer unless the installed code is non-negative and at least
            // the remote one: installed 12 with remote 15 counts as newer, 15 with 15 does not,
            // and a negative installed code always counts as newer. Without a cached config,
            // responseJson.optInt throws and the method returns false.
            boolean remoteNewer = !(localVersionCode >= 0 && localVersionCode >= remoteVersionCode);
            boolean hasNewVersion = responseJson.optInt("isUpgrade") == 1;
            return hasNewVersion && remoteNewer;
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONObject getUpgradeInfo() {
        JSONObject configJson = getConfig();
        try {
            return configJson.getJSONObject("upgradeInfo");
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isForcedUpdate() {
        return UpdateUtils.getUpgradeInt("forcedUpdate") == 1;
    }

    public static String getDescription() {
        String desc = getUpgradeString("upgradeDescription");
        // The literal text "null" also triggers the fallback, which is built from the installed
        // and new version names and the formatted apkSize.
        if (TextUtils.isEmpty(desc) || TextUtils.equals("null", desc)) {
            String curVersionName = AppInfoUtils.getVersionName(appContext);
            String newVersionName = getUpgradeString("versionName");
            desc = "Version update,click now \r\n V" + curVersionName +
                    "-V" + newVersionName + "    " + formatSize(getUpgradeLong("apkSize"));
        }
        return desc;
    }

    public static JumpType getUpdateType() {
        return JumpType.fromCode(getJumpTypeCode());
    }

    public static int getJumpTypeCode() {
        return UpdateUtils.getUpgradeInt("jumpType");
    }

    public static String getGameUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("shareits://gamedetail/40");
        buffer.append("?game_id=").append(UpdateUtils.getUpgradeInt("gameId"));
        buffer.append("&portal=updatesdk_").append(Registry.getContext().getPackageName());
        return buffer.toString();
    }

    public static void refreshConfig() {
        requestConfig();
    }

    public static JSONObject getConfig() {
        return responseJson;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static UpdateCallback getCallback() {
        return callback;
    }

    public static void init(Context context) {
        // compareAndSet lets only the first caller set the context and create the client.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        appContext = context.getApplicationContext();
        requester = new GameUpgradeClient();
    }

    public static void reportError(int errorCode, String msg) {
        notifyListener(errorCode, msg);
    }

    /**
     * needHideErrorMsg is true when called from startUpdate or after checkUpdateWithCallback's
     * fetch. Those calls skip the once-only guard and the game-level check below.
     */
    public static void checkUpdate(boolean needHideErrorMsg) {
        // A check that is not forced goes on only the first time
        if (!needHideErrorMsg) {
            if (!checkRunning.compareAndSet(false, true)) {
                return;
            }
        }
        if (!UpdateUtils.hasNewVersion()) {
            notifyListener(1001, "#Current app is the newest version,need not update!");
            return;
        }
        if (canStartUpdate(needHideErrorMsg) == false) return;
        // The dialog is created in the main-thread callback, using the stored context and callback
        // rather than the caller's arguments.
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                DialogManager.showUpdateDialog(UpdateUtils.getAppContext(), UpdateUtils.getCallback());
            }
        });
    }

    private static boolean canStartUpdate(boolean needHideErrorMsg) {
        JumpType type = getUpdateType();
        // System-download jump types need storage permission; without it the check ends with no
        // callback.
        if ((JumpType.SYSTEM_DOWNLOAD == type || JumpType.SYSTEM_DOWNLOAD_SILENCE == type) && !CommonUtils.hasStoragePermission(appContext)) {
            return false;
        }
        // Forced updates and hidden-error checks skip the saved game-level check.
        if (needHideErrorMsg || UpdateUtils.isForcedUpdate()) {
            return true;
        }
        PrefStore prefStore = new PrefStore(appContext);
        // The "gameLevelStart" preference blocks an unforced, non-forced update and reports 1001.
        boolean started = prefStore.getBoolean("gameLevelStart", false);
        if (started) {
            notifyListener(1001, "#Current game level is started,can not update!");
            return false;
        }
        return true;
    }

    public static void recheckUpdate(boolean needHideErrorMsg) {
        UpdateUtils.checkUpdate(needHideErrorMsg);
    }

    public static void checkForUpdate(@NonNull Context context) {
        // Fills in the context only if none is stored yet; the client is created later by
        // requestUpdate if needed.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            if (Logger2.isDebug()) {
                ToastUtils.show("check network connect!", Toast.LENGTH_LONG);
            }
            return;
        }
        // After the first call, a cached config goes straight to checkUpdate(false), which is then
        // subject to the once-only guard.
        if (!firstRequest && responseJson != null) {
            UpdateUtils.checkUpdate(false);
        } else {
            firstRequest = false;
            UpdateUtils.requestUpdate(false);
        }
    }

    public static void startUpdate(Context context, UpdateCallback cb) {
        // No fetch happens here: the check runs on whatever config is cached, so with none cached
        // it reports 1001.
        appContext = context.getApplicationContext();
        callback = cb;
        UpdateUtils.checkUpdate(true);
    }

    private static void requestUpdate(final boolean needHideErrorMsg) {
        if (requester == null) {
            requester = new GameUpgradeClient();
        }
        if (requesting) {
            Logger2.d("UpdateUtils", "Http isRequesting return");
            return;
        }
        requesting = true;
        TaskHelper.exec(new TaskHelper.NamedTask("Request.sync") {
            @Override
            public void execute() {
                UpdateUtils.refreshConfig();
                JSONObject configJson = UpdateUtils.getConfig();
                // By this point requestConfig has already cleared requesting, so a failed fetch
                // can be retried.
                if (configJson == null) {
                    UpdateUtils.reportError(1004, "#Request fail and return null!");
                    return;
                }
                UpdateUtils.recheckUpdate(needHideErrorMsg);
            }
        });
    }

    public static void checkUpdateWithCallback(Context context, UpdateCallback cb) {
        appContext = context.getApplicationContext();
        callback = cb;
        UpdateUtils.requestUpdate(true);
    }

    /**
     * Returns a trimmed value, or "" when upgradeInfo is missing or an exception is thrown.
     */
    public static String getUpgradeString(String name) {
        try {
            JSONObject object = getUpgradeInfo();
            if (object != null) {
                String string = object.optString(name);
                if (TextUtils.isEmpty(string)) {
                    string = "";
                }
                return string.trim();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns -1 only when upgradeInfo is missing; a key missing from an existing object gives
     * optInt's 0. With a threshold of 1, as in isForcedUpdate, both cases read as "no".
     */
    public static int getUpgradeInt(String name) {
        try {
            JSONObject object = getUpgradeInfo();
            if (object != null) {
                return object.optInt(name);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public static long getUpgradeLong(String name) {
        try {
            JSONObject object = getUpgradeInfo();
            if (object != null) {
                return object.optLong(name);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * With no callback stored, for example after checkForUpdate alone, results are dropped.
     */
    private static void notifyListener(int errorCode, String description) {
        if (callback != null) {
            callback.onResult(errorCode, description);
        }
    }

    public static String formatSize(long size) {
        return com.talnero.ads.common.utils.SizeFormatter.formatSize(size);
    }

}
