/*
 * Decides whether a single promotion dialog for another app may be shown, and schedules it on the
 * main thread. Both public show entry points fetch the promotion JSON from PromotionManager and
 * differ only in the delay. Both funnel into showPromotionDialogWithDelay, which checks in turn
 * the campaign window, that the APK is already downloaded, that the app is not installed, the
 * expiry day, today's show count and finally a process-wide hasShown flag. init records the
 * first-use time and starts at most one SyncTask at a time, guarded by the manager's isRequesting
 * flag.
 */
package com.talnero.promotion.core.app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talnero.ads.download.DownloadUtils;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.sunit.promotionvideo.openapi.VideoZygoteProvider;
import com.talnero.promotion.core.data.InstallUtils;
import com.talnero.promotion.core.data.PromotionKeys;
import com.talnero.promotion.core.data.PromotionPrefs;

import app.promotion.PromotionDialog;
import app.stats.StatsReporter;

import app.promotion.manager.PromotionHttp;
import app.promotion.manager.PromotionManager;
import app.promotion.manager.SyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionApp {
    public static final String TAG = "Promotion.App";
    /**
     * Process-wide once-only flag, set before the dialog is scheduled. Because nothing shown here
     * resets it, at most one dialog is scheduled per process, even if the delayed task later bails
     * out.
     */
    public static boolean hasShown;

    public static long getDelayShowTime(JSONObject data) {
        // The 3-second default applies only when params is absent, empty or not valid JSON. If
        // params parses but lacks delayShowTime, optLong yields 0 and the dialog is scheduled with
        // no delay.
        long delayTime = 3000L;
        String paramsObj = data.optString(PromotionKeys.KEY_PARAMS);
        try {
            if (!TextUtils.isEmpty(paramsObj)) {
                JSONObject params = new JSONObject(paramsObj);
                delayTime = params.optLong(PromotionKeys.KEY_DELAY_SHOW_TIME);
            }
        } catch (JSONException exception) {
            Logger2.debug(TAG, exception.toString());
        }
        return delayTime;
    }

    /**
     * Immediate display strategy
     * @param activity The Activity where the display of this dialog needs to be added.
     */
    public static void showPromotionDialogNow(Activity activity) {
        if (activity == null) {
            StatsReporter.collectInstallationShowFailed(Registry.getContext(), "1001");
            Logger2.debug(TAG, "#showPromotionDialogNow return, activity =null");
            return;
        }

        Context context = activity.getApplicationContext();
        PromotionManager instance = PromotionManager.getInstance();
        JSONObject data = instance.getData(context);
        if (data == null) {
            Logger2.debug(TAG, "#showPromotionDialogNow return, data =null");
            return;
        }

        // Passing 0 skips the configured delay; everything else matches showPromotionDialog.
        showPromotionDialogWithDelay(activity, data, 0);
    }

    /**
     * Delay display policy
     * @param activity The Activity where the display of this dialog needs to be added.
     */
    public static void showPromotionDialog(Activity activity) {
        if (activity == null) {
            StatsReporter.collectInstallationShowFailed(Registry.getContext(), "1001");
            Logger2.debug(TAG, "#showPromotionDialog return, activity =null");
            return;
        }

        Context context = activity.getApplicationContext();
        PromotionManager instance = PromotionManager.getInstance();
        JSONObject data = instance.getData(context);
        if (data == null) {
            Logger2.debug(TAG, "#showPromotionDialog return, data =null");
            return;
        }

        long timeDelay = getDelayShowTime(data);
        showPromotionDialogWithDelay(activity, data, timeDelay);
    }

    public static void showPromotionDialogWithDelay(final Activity activity, final JSONObject data, long delayRun) {
        final long time = System.currentTimeMillis();
        long startTime = data.optLong(PromotionKeys.KEY_START_TIME);
        long endTime = data.optLong(PromotionKeys.KEY_END_TIME);
        // Both bounds are inclusive. A missing startTime or endTime reads as 0, so without an
        // endTime this check fails for any current time and nothing is shown.
        boolean TimeOk = time >= startTime && time <= endTime;
        if (!TimeOk) {
            Logger2.debug(TAG, "#showPromotionDialog return, now time is not in startTime and endTime");
            return;
        }

        final String downloadUrl = data.optString(PromotionKeys.KEY_DOWNLOAD_URL);
        // The dialog is offered only once the APK for downloadUrl has already been downloaded.
        boolean cached = DownloadUtils.isDownloaded(downloadUrl);
        if (!cached) {
            Logger2.debug(TAG, "#showPromotionDialog return, no app cache , downloadUrl = " + downloadUrl);
            return;
        }

        final String packageName = data.optString(PromotionKeys.KEY_PACKAGE_NAME);
        boolean isInstalled = AppInstallChecker.isInstalled(activity, packageName);
        if (isInstalled) {
            Logger2.debug(TAG,"#showPromotionDialog return , app installed");
            return;
        }

        // impression Day check
        long showDay = PromotionPrefs.getShowDay(activity, packageName);
        // A stored showDay is an absolute time in milliseconds. 0 means none is stored and the
        // check is skipped; otherwise, once that time has passed, the promotion is never shown
        // again.
        if (showDay > 0 && System.currentTimeMillis() > showDay) {
            Logger2.debug(TAG,"#showPromotionDialog return, Reached Expire Time ");
            return;
        }

        // impression Time check
        int showCount = PromotionPrefs.getShowCount(activity, packageName);
        // impressionTime is the daily cap, and optInt gives 0 when the key is missing, so 0 >= 0
        // blocks display. For example, a cap of 3 with 3 shows already counted today returns here.
        int impressionTime = data.optInt(PromotionKeys.KEY_IMPRESSION_TIME);
        if (showCount >= impressionTime) {
            Logger2.debug(TAG,"#showPromotionDialog return, Reach the maximum number of displays per day。"
                    + " showCountByDay= " + showCount);
            return;
        }

        if (hasShown) {
            Logger2.debug(TAG,"#showPromotionDialog return, has Shown once");
            return;
        } else {
            hasShown = true;
        }
        Logger2.debug(TAG,"start show.");

        // The dialog work runs on the main thread via TaskHelper, with delayRun passed along. The
        // install receiver below is registered right away, before the dialog appears.
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                // This checks the host activity and that the activity passed in, on which the
                // dialog is shown, is not finishing.
                if (VideoZygoteProvider.getCurrentActivity() == null || activity.isFinishing()) {
                    StatsReporter.collectInstallationShowFailed(Registry.getContext(), "1001");
                    return;
                }
                // A single shared PromotionDialog instance is reused and created lazily; its data
                // is replaced before each show.
                if (PromotionDialog.current == null) {
                    PromotionDialog.current = new PromotionDialog();
                }
                PromotionDialog current = PromotionDialog.current;
                current.setData(data);
                current.show(activity, "ShowPromotion");
                Logger2.info(TAG, "#showPromotionDialog  data = " + data);
            }
        }, 0, delayRun);

        /**
         * register install receiver
         */
        InstallUtils.registerInstalledReceiver(activity, packageName);
    }

    public static void init(Context context) {
        long firstUseTime = PromotionPrefs.getFirstUseTime(context);
        // 0 means no first-use time has been stored yet, so the value is written only on the first
        // init.
        if (firstUseTime == 0) {
            PromotionPrefs.setFirstUseTime(context, System.currentTimeMillis());
        }
        PromotionManager manager = PromotionManager.getInstance();
        manager.context = context;
        // The HTTP client is created once and kept on the shared manager across calls.
        if (manager.http == null) {
            manager.http = new PromotionHttp();
        }
        // only one sync request at a time
        if (manager.isRequesting) {
            Logger2.info("Promotion.Manager", "Http isRequesting return");
        } else {
            // Set before the sync task is submitted, so a second init arriving before the task
            // runs is turned away; this code never clears the flag.
            manager.isRequesting = true;
            TaskHelper.exec(new SyncTask(manager, "Promotion.sync"));
        }

        Logger2.info(TAG,"#PromotionApp  init");
    }
}
