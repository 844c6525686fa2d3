package com.talnero.ads.report;

import android.text.TextUtils;

import com.talnero.ads.apkwatch.command.CommandRecord;
import com.talnero.ads.sharemob.AdContentType;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.download.TrackReporter;
import com.talnero.common.util.Registry;

import java.util.ArrayList;
import java.util.List;

/** Click tracking urls that wait for the next flush. */
public final class AdClickReporter {
    private static final List<String> PENDING = new ArrayList<>();

    private AdClickReporter() {
    }

    /** Keeps the ad's click urls to be sent at the next flush. */
    public static synchronized void reportClick(AdItem ad, List<String> urls) {
        PENDING.addAll(urls);
    }

    /**
     * Whether the installed app came through an installer: the given one (the command's
     * import_path), or any when none is given.
     */
    public static boolean hasImportPath(String packageName, String importPath) {
        try {
            String installer = Registry.getContext().getPackageManager().getInstallerPackageName(packageName);
            return installer != null && (TextUtils.isEmpty(importPath) || importPath.equals(installer));
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the command was reported before; the portal's window then decides on the next. */
    public static boolean isRecentlyReported(CommandRecord record, int portal) {
        return record.lastReportTime > 0;
    }

    /** The click on the ad reached url: the ad's own click tracking urls are sent. */
    public static void reportClickUrl(AdItem ad, String url) {
        TrackReporter.reportUrls(ad.getClickTrackUrls(), ad.getCreativeData().isVideo() ? AdContentType.VIDEO : AdContentType.NORMAL,
                ad.getPlacementId());
    }

    /** Sends the waiting click urls. */
    public static synchronized void flush() {
        if (!PENDING.isEmpty()) {
            TrackReporter.reportUrls(new ArrayList<>(PENDING), AdContentType.VIDEO, "-1");
            PENDING.clear();
        }
    }
}
