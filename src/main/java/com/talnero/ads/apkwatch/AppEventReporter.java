package com.talnero.ads.apkwatch;

import android.content.Context;

import com.talnero.ads.apkwatch.report.AdEvent2;
import com.talnero.ads.apkwatch.report.AdTaskScheduler;
import com.talnero.ads.l.bridge.AppEventFacade;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.ads.report.ReportScheduler;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;

/**
 * AppEventFacade's work, on the install-report path: the app's own events (install_app, run_app)
 * go to the ad server's report as this app's report, an ad app's event (AdEvent2) to the ad stats
 * with whether the app is installed; initialize starts the watch of the download folders and the
 * reports of the open install commands.
 */
public class AppEventReporter implements AppEventFacade.AppEventDelegate {
    private static final String TAG = "AD.AppEvent";

    @Override
    public void trackAppEvent(final String event) {
        final Context context = Registry.getContext();
        final AdSlot slot = new AdSlot.Builder().setTarget(context.getPackageName(), "", "")
                .setVersion(AppInstallChecker.getInstalledVersion(context, context.getPackageName()))
                .setExtra(event).setTime(System.currentTimeMillis()).build();
        AdPageManager.getInstance().getExecutor().execute(
                () -> Logger2.debug(TAG, event + " sent: " + ReportSender.send(context, slot)));
    }

    @Override
    public void initialize(Context context) {
        ApkWatcherManager.getInstance().scanDownloadDirs();
        ReportScheduler.schedule(context, ReportScheduler.PORTAL_START);
    }

    @Override
    public void trackEvent(Context context, AdEvent2 adEvent) {
        String pkg = String.valueOf(adEvent.getParams().get("pkg"));
        AdTaskScheduler.reportEvent(adEvent, null, AppInstallChecker.isInstalled(context, pkg));
    }
}
