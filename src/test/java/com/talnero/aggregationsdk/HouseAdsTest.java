package com.talnero.aggregationsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnero.ads.download.DownloadRecordHelper;
import com.talnero.ads.download.notify.DownloadNotifier;
import com.talnero.ads.download.service.DownloadService;

import com.talnero.ads.interstitial.factories.InterstitialActivity;
import com.talnero.ads.sharemob.adshonor.AdvanceCacheManager;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.ads.sharemob.download.TrackReporter;
import com.talnero.buildinfo.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.AdServer;
import localserver.ConfigServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * House ads ("sharemob" sources) from the ad-server stand-in, with the example's ads and media: the
 * advance preload of the config, then an interstitial unit.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    private static final String AD_PORTAL = "\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":["
            + AdNetworksTest.layer("itl_house", "itl", "sharemob:house_itl") + ","
            + AdNetworksTest.layer("itl_empty", "itl", "sharemob:house_none") + ","
            + AdNetworksTest.layer("itl_store", "itl", "sharemob:house_store") + ","
            + AdNetworksTest.layer("itl_link", "itl", "sharemob:house_link") + ","
            + AdNetworksTest.layer("itl_apk", "itl", "sharemob:house_apk") + ","
            + AdNetworksTest.layer("itl_open", "itl", "sharemob:house_open") + "],"
            + "\"ad_advance_info\":{\"backload_ids\":[\"house_video\"],\"offline_ids\":[\"house_game_b\"],\"offline_delay\":0,\"config_update_interval\":0}}}";

    @Test
    public void aHouseInterstitialLoadsTheBestAdShowsAndReportsItsClickAndClose() throws Exception {
        ConfigServer config = StartHost.configServer("{" + AD_PORTAL + "}");
        AdServer ads = AdServer.start(new File("example/ads.json"), new File("example/media"));
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, ads.getAdsUrl());
        GameWrapper unity = new GameWrapper("Game");
        Activity game = StartHost.startUnity();
        int[] seen = {UnityPlayer.messages.size()};

        // The config's advance preload asks for its back-load and offline ads, and keeps them.
        for (int i = 0; i < 300 && AdvanceCacheManager.getInstance().getAds().size() < 2; i++) {
            StartHost.settle(50);
        }
        List<String> kept = new ArrayList<>();
        for (AdItem ad : AdvanceCacheManager.getInstance().getAds()) {
            kept.add(ad.getAdId());
        }
        Collections.sort(kept);
        assertEquals(ads.getRequests().toString(), "[house_game_b, house_video]", kept.toString());

        unity.loadInterstitialAdForShow("itl_house");
        JSONObject loaded = UnityAdsTest.next(seen);
        assertEquals(0, loaded.getInt("loadStatus"));
        assertTrue(ads.getRequests().toString().contains("\"ids\":[\"house_itl\"]"));
        unity.showInterstitialAdByWrapper(loaded.getString("adWrapperId"));

        // The system starts the ad's screen: the higher-ranked of the placement's two ads.
        Intent screen = shadowOf(game.getApplication()).getNextStartedActivity();
        ActivityController<InterstitialActivity> controller = Robolectric.buildActivity(InterstitialActivity.class, screen).setup();
        InterstitialActivity house = controller.get();
        JSONObject shown = UnityAdsTest.next(seen);
        assertEquals(2, shown.getInt("showStatus"));
        assertEquals("sharemob", shown.getString("adSourceName"));
        assertEquals("Puzzle Harbor", ((TextView) house.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("3", ((TextView) house.findViewById(R.id.tv_count)).getText().toString());

        waitFor(ads, "impression?ad=house_game_a");

        // The click opens the web landing; its tracking url fails while the server is away, and is
        // sent again when the SDK replays the kept ones, as it does at its start.
        ads.stop();
        house.findViewById(R.id.fl_foreground).performClick();
        assertEquals(3, UnityAdsTest.next(seen).getInt("showStatus"));
        Intent landing = shadowOf(game.getApplication()).getNextStartedActivity();
        assertNotNull(landing);
        assertTrue(landing.getDataString().endsWith("/media/landing_a"));
        for (int i = 0; i < 100 && AdvanceCacheManager.getInstance().getTrackUrls().isEmpty(); i++) {
            StartHost.settle(50);
        }
        ads = AdServer.start(new File("example/ads.json"), new File("example/media"), ads.getPort());
        TrackReporter.cacheTrackUrls();
        waitFor(ads, "click?ad=house_game_a");

        // The close button comes after the countdown.
        View close = house.findViewById(R.id.iv_close);
        assertEquals(View.GONE, close.getVisibility());
        UnityAdsTest.play(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(house.isFinishing());
        controller.pause().stop().destroy();
        JSONObject closed = UnityAdsTest.next(seen);
        assertEquals(5, closed.getInt("showStatus"));
        assertFalse(closed.getBoolean("hasRewarded"));

        // A placement the server has no ad for is a no-fill.
        unity.loadInterstitialAdForShow("itl_empty");
        JSONObject empty = UnityAdsTest.next(seen);
        assertEquals(1, empty.getInt("loadStatus"));
        assertEquals(1001, empty.getInt("errCode"));
        config.stop();
        ads.stop();
    }

    @Test
    public void aClickOpensTheStoreTheDeepLinkOrDownloadsTheAppWithItsNotifications() throws Exception {
        ConfigServer config = StartHost.configServer("{" + AD_PORTAL + "}");
        AdServer ads = AdServer.start(new File("example/ads.json"), new File("example/media"));
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, ads.getAdsUrl());
        GameWrapper unity = new GameWrapper("Game");
        Activity game = StartHost.startUnity();
        Application app = game.getApplication();
        int[] seen = {UnityPlayer.messages.size()};

        Intent store = clickAd(unity, game, seen, "itl_store");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzleharbor", store.getDataString());

        // Without an app for the deep link the click goes on to the landing page; with one, it opens the link.
        assertTrue(clickAd(unity, game, seen, "itl_link").getDataString().endsWith("/media/landing_l"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("harbor://island/3"));
        ResolveInfo harbor = new ResolveInfo();
        harbor.activityInfo = new ActivityInfo();
        harbor.activityInfo.packageName = "com.example.puzzleharbor";
        harbor.activityInfo.name = "HarborActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(link, harbor);
        assertEquals("harbor://island/3", clickAd(unity, game, seen, "itl_link").getDataString());

        // The download ad downloads its app in DownloadService, which the system starts.
        clickAd(unity, game, seen, "itl_apk");
        String url = ads.getAdsUrl().replace("/ads", "/media/game.apk");
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 200 && DownloadRecordHelper.getStatus(url) != 1; i++) {
            Thread.sleep(20);
        }
        // The main thread takes the download's steps in turn: first its start, in the foreground.
        for (int i = 0; i < 100 && shadowOf(service.get()).getLastForegroundNotification() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(com.talnero.ads.download.R.layout.download_notification_progress_layout, progress.contentView.getLayoutId());
        StartHost.settle(0);
        assertArrayEquals(Files.readAllBytes(new File("example/media/game.apk").toPath()),
                Files.readAllBytes(new File(DownloadRecordHelper.getFilePath(url)).toPath()));
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(53672875);
        View view = done.contentView.apply(app, new FrameLayout(app));
        assertEquals("Tower Siege downloaded", ((TextView) view.findViewById(com.talnero.ads.download.R.id.title)).getText().toString());

        // A tap on the summary tells the app which download it was.
        List<Intent> taps = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                taps.add(intent);
            }
        }, new IntentFilter(DownloadNotifier.ACTION_NOTIFY_CLICK), Context.RECEIVER_NOT_EXPORTED);
        done.contentIntent.send();
        StartHost.settle(0);
        assertEquals(url, taps.get(0).getStringExtra("downloadUrl"));
        assertEquals(DownloadRecordHelper.getFilePath(url), taps.get(0).getStringExtra("filePath"));
        // An ad of action_type 6 hands the downloaded file to the installer through the app's FileProvider.
        Intent install = clickAd(unity, game, seen, "itl_open");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        config.stop();
        ads.stop();
    }

    /** Shows the unit's house ad, taps it, and gives the activity that the tap started. */
    private static Intent clickAd(GameWrapper unity, Activity game, int[] seen, String unit) throws Exception {
        unity.loadInterstitialAdForShow(unit);
        unity.showInterstitialAdByWrapper(UnityAdsTest.next(seen).getString("adWrapperId"));
        ActivityController<InterstitialActivity> controller = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup();
        assertEquals(2, UnityAdsTest.next(seen).getInt("showStatus"));
        controller.get().findViewById(R.id.fl_foreground).performClick();
        assertEquals(3, UnityAdsTest.next(seen).getInt("showStatus"));
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        controller.pause().stop().destroy();
        UnityAdsTest.next(seen);
        return started;
    }

    static void waitFor(AdServer ads, String hit) throws InterruptedException {
        for (int i = 0; i < 100 && !ads.getTrackHits().contains(hit); i++) {
            StartHost.settle(50);
        }
        assertTrue(ads.getTrackHits().toString(), ads.getTrackHits().contains(hit));
    }
}
