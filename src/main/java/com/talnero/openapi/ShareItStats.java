package com.talnero.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import com.talnero.analytics.Stats;
import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.app.LifeStaticsUtil;
import com.talnero.beyla.BeylaTracker;
import com.talnero.common.receiver.GlobalReceiver;
import com.talnero.common.util.Registry;
import com.talnero.helper.ThirdLibInterface;

/**
 * Starts the SDK's stats: the Beyla collector, the app-time stats, the system broadcasts that
 * trigger uploads, and the app's activity states that Stats hands on.
 */
public final class ShareItStats {
    private static boolean started;

    private ShareItStats() {
    }

    /**
     * serviceClass is the host's service; the stats run in the app's own process and don't use it.
     * Calls after the first do nothing.
     */
    public static synchronized void init(Application app, Class serviceClass, String sdkVersion, String appId,
                                         ThirdLibInterface.IGetAdjustListener adjustListener) {
        if (started) {
            return;
        }
        started = true;
        Registry.setContext(app);
        ThirdLibInterface.setAdjustListener(adjustListener);
        BeylaTracker.setUnitSdkVerName(sdkVersion);
        boolean isSystemApp = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        Stats.addCollector(new BeylaCollector(app, appId, isSystemApp, false));
        registerGlobalReceiver(app);
        app.registerActivityLifecycleCallbacks(new ActivityStates());
        LifeStaticsUtil.getInstance().init(app);
    }

    private static void registerGlobalReceiver(Context context) {
        IntentFilter device = new IntentFilter();
        device.addAction(Intent.ACTION_POWER_CONNECTED);
        device.addAction(Intent.ACTION_USER_PRESENT);
        device.addAction(Intent.ACTION_SCREEN_ON);
        device.addAction(Intent.ACTION_SCREEN_OFF);
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        media.addDataScheme("file");
        GlobalReceiver receiver = new GlobalReceiver();
        for (IntentFilter filter : new IntentFilter[]{device, packages, media}) {
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }

    /** Resumes and pauses go to Stats; the last activity stopping puts the app in the background. */
    private static final class ActivityStates implements Application.ActivityLifecycleCallbacks {
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Stats.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Stats.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0) {
                Stats.onAppBackend();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
