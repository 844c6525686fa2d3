package com.talnero.ads.apkwatch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.ads.apkwatch.command.CommandRecord;
import com.talnero.ads.command.CommandDatabase;
import com.talnero.ads.report.ReportScheduler;
import com.talnero.ads.stats.AdStats;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Where ad apps' APKs are downloaded to, and what is done for a watched ad app. */
final class ApkHelper {
    /** Download folders under external storage; the newest one is watched beside /Download. */
    static final List<String> downloadDirs = Arrays.asList("/Download", "/Downloads", "/UCDownloads");
    /** The folders watched: /Download and the other one, or "". */
    static volatile Pair<String, String> watchedDirs;

    private ApkHelper() {
    }

    /** Records the install command of the ad app (none for null) and has it reported. */
    static void registerApkInfo(Context context, ApkDirObserver.ApkInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return;
        }
        CommandRecord record = new CommandRecord();
        record.packageName = info.packageName;
        record.sourceKey = info.sourceType;
        record.unitId = info.placementId;
        record.extra = info.cpiParam;
        record.channel = info.portal;
        record.firstSeenTime = System.currentTimeMillis();
        try {
            record.payloadJson = new JSONObject().put("size", info.fileSize).put("recv_time", record.firstSeenTime).toString();
        } catch (Exception e) {
            // Keys are never null.
        }
        CommandDatabase.getInstance(context).record(record);
        ReportScheduler.schedule(context, ReportScheduler.PORTAL_COMMAND);
    }

    static void onApkDownloadStarted(Context context, ApkDirObserver.ApkInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg", info.packageName);
        params.put("portal", info.portal);
        params.put("url", info.downloadUrl);
        AdStats.send(context, "AD_ApkDownloadStart", params);
    }

    static void onApkDownloaded(ApkDirObserver.ApkInfo info) {
        AdPageManager.getInstance().getRecordStore().record(info.packageName, info.sourceType);
    }
}
