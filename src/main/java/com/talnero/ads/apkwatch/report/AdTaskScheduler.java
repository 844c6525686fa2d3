package com.talnero.ads.apkwatch.report;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.talnero.ads.apkwatch.ApkWatcherManager;
import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.stats.AdStats;
import com.talnero.common.util.Registry;

import java.io.File;

/** The events of ad apps' downloaded APKs, and their report to the ad stats. */
public final class AdTaskScheduler {
    public static final String EVENT_APK_DOWNLOADED = "AD_ApkDownloaded";

    private AdTaskScheduler() {
    }

    /**
     * The event of an APK, or of an unpacked split APK's folder (its base.apk): package, version,
     * file name and size. Null when it is no APK.
     */
    public static AdEvent2 createEvent(DiskCacheFile apk) {
        File file = apk.toFile().isDirectory() ? new File(apk.toFile(), "base.apk") : apk.toFile();
        PackageInfo info = Registry.getContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info == null) {
            return null;
        }
        AdEvent2 event = new AdEvent2();
        event.put("pkg", info.packageName);
        event.put("version_code", String.valueOf(info.versionCode));
        event.put("file_name", apk.getName());
        event.put("file_size", String.valueOf(file.length()));
        return event;
    }

    /** A download expected from outside the SDK (a web page's): the download folders are watched for it. */
    public static void register(DownloadRequest request) {
        ApkWatcherManager.getInstance().scanDownloadDirs();
    }

    /** Sends the event (none for null), with its portal where one is given and whether the app is installed. */
    public static void reportEvent(AdEvent2 event, String portal, boolean installed) {
        if (event == null) {
            return;
        }
        if (!TextUtils.isEmpty(portal)) {
            event.put("portal", portal);
        }
        event.put("installed", String.valueOf(installed));
        AdStats.send(Registry.getContext(), EVENT_APK_DOWNLOADED, event.getParams());
    }
}
