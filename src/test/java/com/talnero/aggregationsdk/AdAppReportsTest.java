package com.talnero.aggregationsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import com.talnero.ads.apkwatch.AdPageManager;
import com.talnero.ads.apkwatch.ApkDirObserver;
import com.talnero.ads.apkwatch.ApkWatcherManager;
import com.talnero.ads.preload.AdsLoadService;
import com.talnero.ads.preload.AssetCacheUtil;
import com.talnero.ads.preload.PreloadCallback;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.beyla.BeylaTracker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.AdServer;
import localserver.StatsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad apps' side jobs: asset preload into the cache, the watch of the download folders for an ad
 * app's APK, and the reports of its install command, with the house-ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAppReportsTest {
    private static final File MEDIA = new File("example/media");

    /** Preloads the media files by name and gives what the callback heard, once each url finished. */
    private static List<String> preload(AdServer ads, String... names) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new CopyOnWriteArrayList<>();
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(ads.getAdsUrl().replace("/ads", "/media/" + name));
        }
        AdsLoadService.preloadAds(app, urls, "ad1", "cr1", "pl1", new PreloadCallback() {
            @Override
            public void onProgress(String adId, String creativeId, String placementId, String url, int progress, String msg) {
                heard.add("progress " + new File(url).getName() + " " + progress);
            }

            @Override
            public void onFinished(String adId, String creativeId, String placementId, String url, int result, String msg) {
                heard.add("finished " + new File(url).getName() + " " + result + " " + msg);
            }
        });
        // The system starts the service with the work.
        Intent work = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AdsLoadService.class, work).create().startCommand(0, 1);
        for (int i = 0; i < 100 && heard.stream().filter(s -> s.startsWith("finished")).count() < names.length; i++) {
            StartHost.settle(20);
        }
        return heard;
    }

    @Test
    public void preloadedAssetsAreDownloadedIntoTheCache() throws Exception {
        AdServer ads = AdServer.start(new File("example/ads.json"), MEDIA);
        List<String> heard = preload(ads, "icon.png", "image.png");
        assertEquals("[progress icon.png 0, finished icon.png 1 success, progress image.png 0, finished image.png 1 success]",
                heard.toString());
        for (String name : Arrays.asList("icon.png", "image.png")) {
            File cached = AssetCacheUtil.getCacheFileForUrl(ads.getAdsUrl().replace("/ads", "/media/" + name)).toFile();
            assertArrayEquals(Files.readAllBytes(new File(MEDIA, name).toPath()), Files.readAllBytes(cached.toPath()));
            assertFalse(new File(cached.getPath() + ".tmp").exists());
        }
        ads.stop();
    }

    @Test
    public void anAssetTheServerLacksIsReportedFailed() throws Exception {
        AdServer ads = AdServer.start(new File("example/ads.json"), MEDIA);
        assertEquals("[finished none.png 0 http 404]", preload(ads, "none.png").toString());
        assertFalse(AssetCacheUtil.getCacheFileForUrl(ads.getAdsUrl().replace("/ads", "/media/none.png")).exists());
        ads.stop();
    }

    @Test
    public void anAdAppsInstallCommandAndItsDownloadedApkAreReported() throws Exception {
        StartHost.configServer("{\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":[]}}}");
        StatsServer stats = StatsServer.start();
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        AdServer ads = AdServer.start(new File("example/ads.json"), MEDIA);
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, ads.getAdsUrl());
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(downloads.mkdirs());
        Activity game = StartHost.startUnity();
        List<ApkDirObserver> watchers = ReflectionHelpers.getField(ApkWatcherManager.getInstance(), "watchers");
        for (int i = 0; i < 100 && watchers.isEmpty(); i++) {
            StartHost.settle(20);
        }

        // A tap on the house ad's install hands its app to the watch: its install command is
        // recorded and reported to the ad server, as not installed yet.
        AdPageManager.getInstance().watch(new ApkDirObserver.ApkInfo("{\"pkgname\":\"com.example.puzzleharbor\","
                + "\"downloadurl\":\"" + ads.getAdsUrl().replace("/ads", "/media/puzzleharbor.apk") + "\","
                + "\"portal\":\"house_itl\",\"placementid\":\"house_itl\",\"filesize\":568}"));
        for (int i = 0; i < 100 && ads.getReports().isEmpty(); i++) {
            StartHost.settle(20);
        }
        JSONObject report = ads.getReports().get(0);
        assertEquals("com.example.puzzleharbor", report.getString("pkg"));
        assertEquals("house_itl", report.getString("unit_id"));
        assertEquals(1, report.getInt("source"));
        assertEquals(-1, report.getInt("result"));
        assertEquals(568, report.getLong("file_size"));

        // The browser writes the APK into the download folder; the system tells the watcher.
        Files.copy(new File("target/puzzleharbor.apk").toPath(), new File(downloads, "puzzleharbor.apk").toPath());
        watchers.get(0).onEvent(FileObserver.CLOSE_WRITE, "puzzleharbor.apk");
        StartHost.settle(200);
        List<String> events = StartHost.upload(game, stats);
        String downloaded = events.stream().filter(e -> e.startsWith("AD_ApkDownloaded ")).findFirst().orElse("none in " + events);
        assertTrue(downloaded, downloaded.contains("\"pkg\":\"com.example.puzzleharbor\""));
        assertTrue(downloaded, downloaded.contains("\"version_code\":\"3\""));
        assertTrue(downloaded, downloaded.contains("\"portal\":\"house_itl\""));
        ads.stop();
        stats.stop();
    }
}
