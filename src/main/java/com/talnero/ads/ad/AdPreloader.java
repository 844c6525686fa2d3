/*
 * Preloads an ad's creative, images and landing-page resources, reports download statistics, and
 * answers whether those resources are already cached. On the DownloadUtils path, every request
 * carries the ad source's size, type 1, a JSON string from buildAdReport and the shared
 * statisticListener, which turns that string back into a parameter map for AdStatsReporter. On the
 * other path, the work goes to AdAppUtils, AdHelper or AdImagePreloader, and preloadedUrls pairs
 * each preload start report with a result report.
 */
package com.talnero.ads.ad;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.ads.config2.AppEnvironment;
import com.talnero.ads.download.DownloadListener;
import com.talnero.ads.download.DownloadUtils;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.sharemob.download.AdHelper;
import com.talnero.ads.sharemob.data.AdImageInfo;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdLandingInfo;
import com.talnero.ads.sharemob.stats.AdStatsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point picks one of two pipelines from AppEnvironment.isEnabled(): the
 * DownloadUtils path, or the older AdAppUtils/AdHelper path.
 */
public class AdPreloader {

    /**
     * Attached to every DownloadUtils request made here. Both callbacks start from the request
     * extra, which is the buildAdReport JSON, so the reported rows carry the ad's identifiers. An
     * extra that fails to parse leaves only the keys added afterwards.
     */
    private static DownloadListener statisticListener = new DownloadListener() {

        @Override
        public void onStart(DownloadRecord record) {
            HashMap<String, String> parseParams = parseReportParams(record.getRequest().getExtra());

            parseParams.put("iscache", "true");
            parseParams.put("retry", record.getRetry() + "");
            parseParams.put("url", record.getSourceUrl());
            parseParams.put("source", "new");
            AdStatsReporter.reportDownloadStart(parseParams);
        }

        @Override
        public void onResult(boolean success, DownloadRecord record, int result, String detail) {
            HashMap<String, String> parseParams = parseReportParams(record.getRequest().getExtra());

            parseParams.put("iscache", "true");
            parseParams.put("url", record.getSourceUrl());
            if (success) {
                parseParams.put("result", "success");
            } else {
                // A failure is reported as "false " plus the detail text, with the numeric result
                // code under "error"; a success carries neither.
                parseParams.put("result", "false " + detail);
                parseParams.put("error", result + "");
            }

            parseParams.put("source", "new");
            AdStatsReporter.reportDownloadResult(parseParams);
            Logger2.info("w_flow", "result:" + result + success + "  url   " + record.getSourceUrl() + "   extra"+ record.getRequest().getExtra());
        }

        @Override
        public String getStatsTag() {
            return "ad_statistic";
        }
    };

    /**
     * Tracks old-path preloads by URL. An absent URL has had no start reported. False means the
     * preload started, or finished without landing in the cache. True means it finished and is
     * cached.
     */
    private static volatile HashMap<String, Boolean> preloadedUrls = new HashMap();

    public static void preloadAd(Context context, AdItem ad) {
        if (AppEnvironment.isEnabled()) {
            AdLandingInfo landingInfo = ad.getLandingInfo();
            if (landingInfo == null)
                return;

            if (landingInfo.getUrls().isEmpty())
                return;

            // Landing URLs are split by a case-sensitive ".mp4" suffix. For example, ["a.mp4",
            // "b.jpg", ""] gives videoUrls [a.mp4] and otherUrls [b.jpg], and a URL like
            // "a.mp4?x=1" counts as other. Each list gets its own buildAdReport string and the
            // same source size.
            List<String> videoUrls = new ArrayList();
            List<String> otherUrls = new ArrayList();
            for (String url : landingInfo.getUrls()) {
                if (TextUtils.isEmpty(url)) continue;
                if (url.endsWith(".mp4")) {
                    videoUrls.add(url);
                } else {
                    otherUrls.add(url);
                }
            }

            if (!videoUrls.isEmpty())
                cacheUrls(videoUrls, ad.getAdSource().getSize(), 1, buildAdReport(ad));

            if (!otherUrls.isEmpty())
                downloadUrls(otherUrls, ad.getAdSource().getSize(), 1, buildAdReport(ad));

        } else {
            AdAppUtils.cacheResource(ad);
        }
    }

    public static void initDownloads() {
        if (AppEnvironment.isEnabled()) {
            DownloadUtils.init();
        }
    }

    /**
     * onlyId is used only on the AdHelper path. The DownloadUtils path caches the single URL that
     * AdHelper.getCacheUrl picks for the ad, and does nothing when there is none.
     */
    public static void preloadAdContent(AdItem ad, String onlyId) {
        if (AppEnvironment.isEnabled()) {
            String url = AdHelper.getCacheUrl(ad);
            if (TextUtils.isEmpty(url)) return;

            cacheUrl(url, ad.getAdSource().getSize(), 1, buildAdReport(ad));
        } else {
            startAdDownload(ad, onlyId);
        }
    }

    public static void preloadUrl(String url, AdItem ad) {
        if (AppEnvironment.isEnabled()) {
            if (TextUtils.isEmpty(url)) return;

            downloadUrl(url, ad.getAdSource().getSize(), 1, buildAdReport(ad));
        } else {
            // This branch blocks the caller until the Glide download finishes or times out,
            // because reportPreload downloads synchronously.
            reportPreload(url, ad);
        }
    }

    public static void preloadUrls(List<String> urls, AdItem ad) {
        if (AppEnvironment.isEnabled()) {
            downloadUrls(urls, ad.getAdSource().getSize(), 1, buildAdReport(ad));
        } else {
            for (String url : urls)
                reportPreload(url, ad);
        }
    }

    /**
     * Primary URLs are preloaded before secondary ones. On the old path each URL is fetched in
     * turn on the calling thread.
     */
    public static void preloadResources(AdItem ad) {
        AdImageInfo images = ad.getImageInfo();
        preloadUrls(images.getPrimaryUrls(), ad);
        preloadUrls(images.getSecondaryUrls(), ad);
    }

    /**
     * The start report, the blocking download and the result report run in this order, so the
     * result check sees the cache state right after the download.
     */
    private static void reportPreload(String url, AdItem ad) {
        markPreloading(url, ad);
        AdImagePreloader.downloadImage(url);
        markPreloaded(url, ad);
    }

    private static void startAdDownload(AdItem ad, String onlyId) {
        AdHelper.startDownload(ad, onlyId);
    }

    private static void downloadUrl(String url, long size, int type, String content) {
        DownloadUtils.downloadUrl(url, size, type, content, statisticListener);
    }

    private static void downloadUrls(List<String> urls, long size, int type, String content) {
        DownloadUtils.downloadUrls(urls, size, type, content, statisticListener);
    }

    /**
     * cacheUrl and cacheUrls make the same DownloadUtils calls as downloadUrl and downloadUrls;
     * the pairs differ only in name.
     */
    private static void cacheUrl(String url, long size, int type, String content) {
        DownloadUtils.downloadUrl(url, size, type, content,statisticListener);
    }

    private static void cacheUrls(List<String> urls, long size, int type, String content) {
        DownloadUtils.downloadUrls(urls, size, type, content,statisticListener);
    }

    /**
     * A URL that is already tracked, or already in the AdAppUtils cache, gets no start report and
     * no entry, so markPreloaded then ignores it too.
     */
    private static void markPreloading(String url, AdItem ad) {
        if (preloadedUrls.containsKey(url))
            return;

        if (AdAppUtils.isUrlCached(url))
            return;
        preloadedUrls.put(url, false);
        AdStatsReporter.reportPreloadStart(url, 0, true, "", ad);
    }

    /**
     * Reports a result only for URLs stored as false, then stores whether the URL is now cached. A
     * URL that stays uncached keeps false, so a later call reports its result again.
     */
    public static void markPreloaded(String url, AdItem ad) {
        if (!preloadedUrls.containsKey(url))
            return;

        if (preloadedUrls.get(url))
            return;

        AdStatsReporter.reportPreloadResult(url, AdAppUtils.isUrlCached(url), 0, "", true, "", ad);
        preloadedUrls.put(url, AdAppUtils.isUrlCached(url));
    }

    /**
     * "pid" is always empty, and "adnet" falls back to "0" when there is no ad source. Any
     * exception returns "", which parseReportParams then turns into an empty map.
     */
    private static String buildAdReport(AdItem ad) {
        try {
            JSONObject report = new JSONObject();
            report.put("source", "new");
            report.put("reid", ad.getReid());
            report.put("ad_id",  ad.getAdId());
            report.put("pid","");
            report.put("placement_id", ad.getPlacementId());
            report.put("creative_id", ad.getCreativeId());
            report.put("adnet", ad.getAdSource() != null ? (ad.getAdSource().getAdNet() + "") : "0");
            report.put("adtype", "native");
            report.put("formatid", ad.getFormatId() + "");
            return report.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getString throws on a missing key, so the keys are filled in order and stop at the first
     * missing one. For example, a report lacking "pid" yields only source, reid and ad_id.
     * Unparseable input gives an empty map.
     */
    private static HashMap<String,String> parseReportParams(String report){
        HashMap<String,String> maps = new HashMap<>();
        try {
            JSONObject extraObject = new JSONObject(report);
            maps.put("source",extraObject.getString("source"));
            maps.put("reid", extraObject.getString("reid"));
            maps.put("ad_id", extraObject.getString("ad_id"));
            maps.put("pid",extraObject.getString("pid"));
            maps.put("placement_id", extraObject.getString("placement_id"));
            maps.put("creative_id",extraObject.getString("creative_id"));
            maps.put("adnet",extraObject.getString("adnet"));
            maps.put("adtype", extraObject.getString("adtype"));
            maps.put("formatid", extraObject.getString("formatid"));
        } catch (JSONException e) {

        }
        return maps;
    }



    public static boolean isAdCached(String url) {
        if (AppEnvironment.isEnabled()) {
            return DownloadUtils.isDownloaded(url) || AdAppUtils.isUrlCached(url);
        } else {
            return AdAppUtils.isUrlCached(url);
        }
    }

    /**
     * With DownloadUtils enabled, an ad counts as ready if either the new downloader holds its
     * cache URL or the old cache holds the ad. isAdCached and isMediaReady follow the same
     * either-or rule.
     */
    public static boolean isAdReady(AdItem ad) {
        if (AppEnvironment.isEnabled()) {
            String url = AdHelper.getCacheUrl(ad);
            return DownloadUtils.isDownloaded(url) || AdAppUtils.isAdCached(ad);
        } else {
            return AdAppUtils.isAdCached(ad);
        }
    }

    public static boolean isMediaReady(String url) {
        if (AppEnvironment.isEnabled()) {
            return DownloadUtils.isDownloaded(url) || PlayerManager.getInstance().isCached(url);
        } else {
            return PlayerManager.getInstance().isCached(url);
        }
    }

    public static boolean hasCachedMedia(AdItem ad) {
        if (AppEnvironment.isEnabled()) {
            return checkUrlsCached(ad.getLandingInfo().getUrls()) || ad.getLandingInfo().isCached();
        } else {
            return ad.getLandingInfo().isCached();
        }
    }

    // True only when the list is non-empty and every url is fully downloaded.
    private static boolean checkUrlsCached(List<String> urls) {
        // A null list, or any exception from DownloadUtils, makes the answer false.
        try {
            boolean result = false;
            for (String url : urls) {
                result = DownloadUtils.isDownloaded(url);
                if (!result) break;
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }
}
