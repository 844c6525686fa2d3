/*
 * Static entry points for automatic and manual update checks and installs, each gating on the
 * needFallback flag before delegating to UpdateUtils. UpdateZygoteProvider.applyFallbackMeta sets
 * the flag from manifest metadata before UpdateUtils.init runs. Once the flag is true, needUpdate
 * answers false and the automatic and manual paths return without invoking any callback. The
 * manual paths then test network availability, reporting code 1003 to a given callback instead of
 * delegating.
 */
package com.talnero.update.openapi;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnero.common.settings.Logger2;
import com.talnero.net.NetworkUtils;

import app.update.download.UpdateUtils;

public class UpdateManager {
    public static final String TAG = "SUnitUpdate";

    public static final String FALLBACK_META_KEY = "com.sunit.update.fallback";

    public interface UpdateCallback {
        void onResult(int i, String str);
    }

    /**
     * Static state shared by every entry point here; written by setNeedFallback and read before
     * each delegation.
     */
    public static boolean needFallback;

    @Nullable
    public static Activity getHostActivity() {
        Activity activity = UpdateZygoteProvider.getCurrentActivity();
        Logger2.debug(TAG, "#getHostActivity hostActivity = %s", activity);
        return activity;
    }

    /**
     * UpdateZygoteProvider.setCurrentActivity calls this for the first main activity it sees,
     * passing that activity as the context.
     */
    public static void autoCheck(@NonNull Context context) {
        if (needFallback) {
            Logger2.warn(TAG, "#autoCheck return cause of needFallback");
            return;
        }

        UpdateUtils.checkForUpdate(context);
    }

    /**
     * If enable sdk to fallback, it will return false when {@link #needUpdate(Context)} is called;
     * it will ignore manual action including {@link #startManualUpdate(Context)} and {@link #manualCheckUpdate(Context)}
     */
    public static void setNeedFallback(boolean needFallback) {
        UpdateManager.needFallback = needFallback;
    }

    public static boolean needUpdate(Context context) {
        if (needFallback) {
            Logger2.warn(TAG, "#needUpdate return false cause of needFallback");
            return false;
        }
        return UpdateUtils.hasNewVersion();
    }

    public static void startManualUpdate(Context context) {
        manualUpdate(context, null);
    }

    public static void manualCheckUpdate(Context context) {
        manualCheckUpdate(context, null);
    }

    public static void manualUpdate(Context context, @Nullable UpdateCallback callback) {
        if (needFallback) {
            Logger2.warn(TAG, "#manualUpdate return cause of needFallback");
            return;
        }

        // The offline check only short-circuits when a callback exists; with a null callback, as
        // from startManualUpdate, UpdateUtils.startUpdate runs even without network.
        if (!NetworkUtils.isNetworkAvailable(context) && callback != null) {
            callback.onResult(1003, "#No network connected,please check your network!");
            return;
        }
        UpdateUtils.startUpdate(context, callback);
    }

    public static void manualCheckUpdate(Context context, @Nullable UpdateCallback callback) {
        // Same gate order as manualUpdate: fallback first, so a fallback call returns silently
        // without calling back, then the network check, which only applies with a callback.
        if (needFallback) {
            Logger2.warn(TAG, "#manualCheckUpdate return cause of needFallback");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context) && callback != null) {
            callback.onResult(1003, "#No network connected,please check your network!");
            return;
        }
        UpdateUtils.checkUpdateWithCallback(context, callback);
    }

}
