package com.talnero.ads.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.talnero.ads.common.file.FileMover;
import com.talnero.ads.common.intent.IntentLauncher;
import com.talnero.ads.download.DownloadRecordHelper;
import com.talnero.ads.download.DownloadStarter;
import com.talnero.ads.sharemob.AdshonorPlacement;
import com.talnero.ads.sharemob.action.ActionResults;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.FileProviderUtils;

import java.io.File;
import java.util.UUID;

/** Opens what house ads lead to, and tells of the apps they promote. */
public final class AdLaunchHandler {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private AdLaunchHandler() {
    }

    /** One id per process, sent with the ad requests. */
    public static String getSessionId() {
        return SESSION_ID;
    }

    /** The bytes an app keeps in its external data folder: 0 when it has never run. */
    public static long getCacheSize(String packageName) {
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
        return data.exists() ? FileMover.getFileSize(data) : 0;
    }

    /** Downloads the placement's app, on the main action (fromAction) or the alternate one alike. */
    public static void startDownload(Context context, AdshonorPlacement placement, boolean fromAction, String clickSource) {
        AdItem ad = placement.getAdshonorData();
        DownloadStarter.start(context, ActionResults.createDownloadInfo(placement, clickSource, ad.getLandingUrl()));
    }

    /** Opens the placement's app, or its store page when it is not installed. */
    public static void launchApp(Context context, AdshonorPlacement placement) {
        AdItem ad = placement.getAdshonorData();
        Intent launch = TextUtils.isEmpty(ad.getPackageName()) ? null
                : context.getPackageManager().getLaunchIntentForPackage(ad.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            IntentLauncher.launchMarket(context, ad.getLandingUrl(), "", true);
        }
    }

    /** The url in the SDK's own web page. */
    public static void openWebPage(String url, AdshonorPlacement placement, String adKey) {
        openPage(url, false);
    }

    /** The ad's landing page from the web page's cache, when it was seen before. */
    public static void openOfflinePage(String url) {
        openPage(url, true);
    }

    /** The video ad's landing page, in the SDK's web page. */
    public static void openVideoPage(String url, AdshonorPlacement placement, String adKey, boolean reportVideo) {
        openPage(url, false);
    }

    /** The ad's detail page, in the SDK's web page; false when the ad has none. */
    public static boolean openDetailPage(AdshonorPlacement placement, int x, int y) {
        AdItem.DetailInfo detail = placement.getAdshonorData().getDetailInfo();
        if (detail == null || TextUtils.isEmpty(detail.getUrl())) {
            return false;
        }
        openPage(detail.getUrl(), false);
        return true;
    }

    /** Opens the deep link in the app that takes it; false when no app does. */
    public static boolean openDeepLink(String url) {
        Context context = Registry.getContext();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** The placement's downloaded app file goes to the installer; without one, the app is downloaded. */
    public static void operateApk(AdshonorPlacement placement) {
        Context context = Registry.getContext();
        String downloadUrl = placement.getAdshonorData().getAppDownloadUrl();
        if (DownloadRecordHelper.getStatus(downloadUrl) == 1) {
            Uri apk = FileProviderUtils.getUriForFile(context, new java.io.File(DownloadRecordHelper.getFilePath(downloadUrl)));
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } else {
            startDownload(context, placement, true, "operate_apk");
        }
    }

    private static void openPage(String url, boolean offline) {
        Context context = Registry.getContext();
        context.startActivity(new Intent(context, AdWebActivity.class).setData(Uri.parse(url))
                .putExtra(AdWebActivity.EXTRA_OFFLINE, offline).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
