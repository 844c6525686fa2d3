/*
 * Sends ad tracking urls over HTTP and stores those that fail in AdvanceCacheManager so
 * cacheTrackUrls can send them again. reportUrls and reportUrlsWithReplace read the web user agent
 * in a MainThreadTask callback, then call reportOrKeep in a NamedTask; reportOrKeep sends each url
 * through reportTrackUrl and stores the failures. cacheTrackUrls replays the stored entries, one
 * task per entry, waits up to sixty seconds, then saves the failed and unfinished entries back.
 * sCacheLock guards the store together with sKeptDuringReplay, so failures that reportOrKeep
 * records while a replay runs are also included in the replay's final save.
 */
package com.talnero.ads.sharemob.download;

import android.net.Uri;
import android.text.TextUtils;

import com.talnero.common.util.Registry;
import com.talnero.ads.ad.AdAppUtils;
import com.talnero.ads.ad.AdUrlConverter;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.ads.launcher.AdLaunchHandler;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.net.http.HttpClient;
import com.talnero.ads.net.http.HttpResponse;
import com.talnero.ads.report.AdClickReporter;
import com.talnero.ads.sharemob.AdConfig;
import com.talnero.ads.sharemob.AdContentType;
import com.talnero.ads.sharemob.adshonor.AdvanceCacheManager;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.ads.sharemob.track.TrackInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TrackReporter {
    /**
     * Held around every read or write of the stored track urls and of sKeptDuringReplay, so a
     * replay's merge and save cannot interleave with reportOrKeep.
     */
    private static final Object sCacheLock = new Object();
    // Entries kept by reportOrKeep while a replay runs; null when none runs.
    private static List<TrackInfo> sKeptDuringReplay;

    /**
     * Replays the track urls held by AdvanceCacheManager. It saves them back first, then fires
     * each entry's urls on a task of its own, and keeps those that failed again.
     */
    public static void cacheTrackUrls() {
        AdClickReporter.flush();
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                // One user agent is shared by every url of this batch.
                final String userAgent = CloseUtils.getWebUserAgent();
                TaskHelper.exec(new TaskHelper.NamedTask("Track.Url") {
                    @Override
                    public void execute() {
                        try {
                            final List<TrackInfo> trackInfos;
                            synchronized (sCacheLock) {
                                trackInfos = AdvanceCacheManager.getInstance().getTrackUrls();
                                AdvanceCacheManager.getInstance().saveTrackUrls(trackInfos);
                                // Creating the list marks a replay as running, so from here on
                                // reportOrKeep also adds its failures to it.
                                if (sKeptDuringReplay == null) sKeptDuringReplay = new ArrayList<>();
                            }
                            // Entries whose task has not finished yet.
                            final List<TrackInfo> pending = new CopyOnWriteArrayList<>(trackInfos);
                            // Counts one per entry, and each entry counts down exactly once,
                            // either when skipped or when its task ends. With three entries and
                            // one skipped, the count drops to two at once and the two tasks bring
                            // it to zero. With no entries, await returns immediately.
                            final CountDownLatch latch = new CountDownLatch(trackInfos.size());
                            // The urls that fail again are kept for the next replay.
                            final List<TrackInfo> failed = new CopyOnWriteArrayList<>();
                            for (final TrackInfo trackInfo : trackInfos) {
                                // Entries without a package name, such as those reportOrKeep
                                // stores with a null one, skip the install check and are always
                                // sent.
                                if (!TextUtils.isEmpty(trackInfo.getPackageName())) {
                                    String recvPkg = trackInfo.getPackageName();
                                    long cacheSize = AdLaunchHandler.getCacheSize(recvPkg);
                                    Logger2.d("AD.TrackUrl", "cacheSize  : " + cacheSize + " recvPkg : " + recvPkg);
                                    // Installed receiver package with cached data: nothing to report
                                    if (AppInstallChecker.isInstalled(Registry.getContext(), recvPkg) && cacheSize > 0) {
                                        // The entry leaves pending and never enters failed, so it
                                        // is dropped from the store for good.
                                        pending.remove(trackInfo);
                                        latch.countDown();
                                        continue;
                                    }
                                }
                                TaskHelper.exec(new TaskHelper.NamedTask("Track") {
                                    @Override
                                    public void execute() {
                                        List<String> unsent = new ArrayList<>();
                                        // The converted urls are what get sent, and so the
                                        // converted forms are what end up in unsent and are saved.
                                        for (String url : AdUrlConverter.convertUrls(trackInfo, trackInfo.getTrackUrls(), false)) {
                                            // This overload passes tryCount 0 and tryNum 0, so any
                                            // exception is always reported to the stats.
                                            if (!reportTrackUrl(url, userAgent, AdContentType.OFFLINE, trackInfo.getSource())) {
                                                unsent.add(url);
                                            }
                                        }
                                        if (!unsent.isEmpty()) {
                                            // Keeps the package name and source but only the
                                            // failed urls. For example, an entry with three urls
                                            // of which one fails is saved back holding just that
                                            // one. An entry whose urls all succeed is not kept.
                                            failed.add(new TrackInfo(trackInfo.getPackageName(), unsent, trackInfo.getSource()));
                                        }
                                        // Removed only after the failed entry is added, so a
                                        // finished entry never ends up in neither list.
                                        pending.remove(trackInfo);
                                        latch.countDown();
                                    }
                                });
                            }
                            // Only bounds how long this task waits. Tasks still running are not
                            // cancelled, so their entries are kept whole.
                            latch.await(60, TimeUnit.SECONDS);
                            // The saved list is the partial failures, plus entries still running
                            // (kept whole), plus anything reportOrKeep recorded during the replay.
                            List<TrackInfo> kept = new ArrayList<>(failed);
                            kept.addAll(pending);
                            synchronized (sCacheLock) {
                                if (sKeptDuringReplay != null) kept.addAll(sKeptDuringReplay);
                                // Ends replay mode, so later reportOrKeep failures go only through
                                // addTrackUrls.
                                sKeptDuringReplay = null;
                                // Merging and saving under one lock means each concurrent
                                // reportOrKeep failure is either merged here or added after this
                                // save.
                                AdvanceCacheManager.getInstance().saveTrackUrls(kept);
                            }
                        } catch (Exception e) {}
                    }
                });
            }
        });
    }

    public static void reportUrls(final List<String> urls, final AdContentType contentType, final String source) {
        // A null or empty list returns without scheduling any task.
        if (urls == null || urls.isEmpty()) return;

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                // Read in the callback and captured by the background task, so every url of this
                // call uses the same user agent.
                final String userAgent = CloseUtils.getWebUserAgent();
                TaskHelper.exec(new TaskHelper.NamedTask("Report.Urls") {
                    @Override
                    public void execute() {
                        reportOrKeep(urls, userAgent, contentType, source);
                    }
                });
            }
        });
    }

    public static void reportUrlsWithReplace(final List<String> urls, final AdContentType contentType, final String source,
                                             final String replace, final String replacement) {
        if (urls == null || urls.isEmpty()) return;
        // The copy is built on the calling thread before any task runs, and empty or null urls are
        // dropped here rather than later counted as failures.
        final List<String> replaced = new ArrayList<String>();
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Substitutes the "[replace]" macro in each url
            replaced.add(url.replaceAll("\\[" + replace + "\\]", replacement));
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                final String userAgent = CloseUtils.getWebUserAgent();
                TaskHelper.exec(new TaskHelper.NamedTask("Report.Urls") {
                    @Override
                    public void execute() {
                        reportOrKeep(replaced, userAgent, contentType, source);
                    }
                });
            }
        });
    }

    /** Sends each url; those that fail are kept, and sent again by cacheTrackUrls. */
    private static void reportOrKeep(List<String> urls, String useragent, AdContentType contentType, String source) {
        List<String> failed = new ArrayList<>();
        for (String url : urls) {
            if (!reportTrackUrl(url, useragent, contentType, source)) {
                failed.add(url);
            }
        }
        if (!failed.isEmpty()) {
            // A null package name means cacheTrackUrls will not check this entry against installed
            // apps.
            TrackInfo info = new TrackInfo(null, failed, source);
            synchronized (sCacheLock) {
                // The store keeps the entry for the next replay, while the list keeps it from
                // being lost if a running replay saves its own result afterwards.
                AdvanceCacheManager.getInstance().addTrackUrls(info);
                if (sKeptDuringReplay != null) sKeptDuringReplay.add(info);
            }
        }
    }

    public static boolean reportTrackUrl(String url, String useragent, AdContentType contentType) {
        // Defaults to tryCount 0, tryNum 0 and source "-1".
        return reportTrackUrl(url, useragent, contentType, 0, "-1");
    }

    public static boolean reportTrackUrl(String url, String useragent, AdContentType contentType, String source) {
        return reportTrackUrl(url, useragent, contentType, 0, source);
    }

    public static boolean reportTrackUrl(String url, String useragent, AdContentType contentType,
                                         int tryCount, String source) {
        return reportTrackUrl(url, useragent, contentType, tryCount, 0, source);
    }

    /**
     * Returns true when the url got a 200, or was deliberately not requested (a store url with
     * redirect off, or a deep link into an app). Returns false for an empty url, a 302 without
     * Location, any other status, or an exception. tryCount and tryNum only steer the failure
     * report.
     */
    public static boolean reportTrackUrl(String url, String useragent, AdContentType contentType,
                                         int tryCount, int tryNum, String source) {
        if (CloseUtils.isEmpty(url)) {
            return false;
        }

        boolean reportResult = false;
        long startTime = System.currentTimeMillis();
        // The redirect-off check, the deep-link check and the request all use the normalized url,
        // not the one passed in.
        String realUrl = AdUrlConverter.normalizeUrl(url);

        Logger2.d("AD.TrackUrl", "reportTrackUrlWithUA : " + realUrl);

        try {
            // The store check comes first, so a store url is never handled as a deep link.
            if (AdAppUtils.isGooglePlayUrl(realUrl)) {
                if (!AdConfig.isStoreRedirectEnabled()) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    AdStatsReporter.report(contentType, getUrlHost(realUrl), 
                            "gp_detail", tryCount, elapsed, source);
                    return true;
                }
                if (realUrl.startsWith("market://")) {
                    realUrl = realUrl.replace("market://", "https://play.google.com/store/apps/");
                }
            } else if (AdAppUtils.isDeepLink(realUrl)) {
                long elapsed = System.currentTimeMillis() - startTime;
                AdStatsReporter.report(contentType, getUrlHost(realUrl), 
                        "deeplink", tryCount, elapsed, source);
                return true;
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", useragent);
            // Timeouts and the retry count come from AdConfig. Retries happen inside HttpClient,
            // not through tryCount.
            HttpResponse response = HttpClient.request("TrackHelper", realUrl, headers, null, 
                    AdConfig.getConnectTimeout(), AdConfig.getReadTimeout(), AdConfig.getRetryCount());
            // Only a 302 is followed, by calling this method again with the first Location value.
            // That call goes through the five-argument overload, so tryNum becomes 0 and timing
            // restarts. Other 3xx statuses return false.
            if (response.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                List<String> locations = response.getHeaders().get("Location");
                if (locations == null || CloseUtils.isEmpty(locations.get(0))) {
                    return false;
                }
                return reportTrackUrl(locations.get(0), useragent, contentType, tryCount, source);
            } else if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                long elapsed = System.currentTimeMillis() - startTime;
                AdStatsReporter.report(contentType, getUrlHost(realUrl), 
                        "success", tryCount, elapsed, source);
                reportResult = true;
            }
        } catch (Exception e) {
            // Only the first or the last attempt reports the failure
            if (tryNum == 0 || tryCount == tryNum - 1) {
                long elapsed = System.currentTimeMillis() - startTime;
                String msg = e.toString();
                AdStatsReporter.report(contentType, getUrlHost(realUrl), msg, tryCount, elapsed, source);
            }
        }

        return reportResult;
    }

    public static String getUrlHost(String url) {
        // Returned when parsing throws. Uri.getHost can also return null for a url without an
        // authority part.
        String host = "unKown";
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Exception e) {
        }
        return host;
    }
}
