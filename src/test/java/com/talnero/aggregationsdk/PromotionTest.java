package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.TaskInfo;
import app.promotion.PromotionDialog;
import app.promotion.manager.PromotionHttp;
import app.promotion.manager.PromotionManager;
import app.promotion.play.VideoPlayManager;
import app.promotion.popup.VideoPopView;
import app.videodownload.VideoDownloadHelper;

import com.sunit.promotionvideo.openapi.VideoZygoteProvider;
import com.sunit.promotionvideo.view.PromotionMediaView;
import com.talnero.ads.download.DownloadRecordHelper;
import com.talnero.ads.download.DownloadUtils;
import com.talnero.ads.download.service.DownloadService;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.player.PlayerState;
import com.talnero.beyla.BeylaTracker;
import com.talnero.promotion.core.app.PromotionApp;
import com.talnero.promotion.core.data.PromotionPrefs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import localserver.ConfigServer;
import localserver.PromotionServer;
import localserver.StatsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The promotion video popup and the promotion install dialog, with the promotion server stand-in
 * serving example/promotion.json and example/media, the SDK started the Unity way.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final PromotionServer server;
    private final ConfigServer config;
    private final StatsServer stats;
    private ActivityController<FragmentActivity> game;

    public PromotionTest() throws Exception {
        server = PromotionServer.start(new File("example/promotion.json"), new File("example/media"));
        System.setProperty(VideoPlayManager.CONFIG_URL_KEY, server.getVideoConfigUrl());
        System.setProperty(PromotionHttp.CONFIG_URL_KEY, server.getPromotionConfigUrl());
        config = StartHost.configServer("{}");
        stats = StatsServer.start();
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(VideoPlayManager.CONFIG_URL_KEY);
        System.clearProperty(PromotionHttp.CONFIG_URL_KEY);
        server.stop();
        config.stop();
        stats.stop();
    }

    /** The game's activity with the SDK started in it, as a Unity game does. */
    private Activity start() throws InterruptedException {
        // The system creates the SDK's providers with the app.
        Robolectric.setupContentProvider(VideoZygoteProvider.class);
        game = Robolectric.buildActivity(FragmentActivity.class).setup();
        HashMap<String, String> params = new HashMap<>();
        params.put("env", "Prod");
        GameWrapper.init2(game.get(), params);
        return game.get();
    }

    private static void play(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The game's call as Unity makes it, from its own thread. */
    private static void fromUnity(Runnable call) throws InterruptedException {
        Thread unity = new Thread(call);
        unity.start();
        unity.join();
        StartHost.settle(0);
    }

    /** One start for both (the FileProvider keeps the first app's folders for the process). */
    @Test
    public void theVideoPopupAndTheInstallDialogOfThePromotedApp() throws Exception {
        Activity activity = start();
        installDialog(activity);
        videoPopup(activity);
    }

    /** A video the server doesn't have (404): its error page is not taken for the cached video. */
    @Test
    public void aVideoTheServerLacksIsNotCached() throws Exception {
        PromotionServer lacking = PromotionServer.start(new File("example/promotion.json"), Files.createTempDirectory("media").toFile());
        System.setProperty(VideoPlayManager.CONFIG_URL_KEY, lacking.getVideoConfigUrl());
        start();
        String url = lacking.getFileUrl("clip.mp4");
        for (int i = 0; i < 200 && (VideoPlayManager.getInstance().getCurrentVideo() == null
                || !url.equals(VideoPlayManager.getInstance().getCurrentVideo().videoUrl)); i++) {
            StartHost.settle(20);
        }
        for (int i = 0; i < 50 && !GameWrapper.isFeatureEnabled("level_end"); i++) {
            StartHost.settle(20);
        }
        lacking.stop();
        assertEquals(url, VideoPlayManager.getInstance().getCurrentVideo().videoUrl);
        assertEquals(url, VideoDownloadHelper.getCachedPath(url));
        assertFalse(GameWrapper.isFeatureEnabled("level_end"));
    }

    /**
     * The cached video shows in the popup at the game's offsets and plays; it closes with the time
     * watched; without the video in the cache or an activity in front it fails; a tap downloads and
     * installs the app.
     */
    private void videoPopup(Activity activity) throws Exception {
        GameWrapper unity = new GameWrapper("Game");
        for (int i = 0; i < 200 && !GameWrapper.isFeatureEnabled("level_end"); i++) {
            StartHost.settle(20);
        }
        TaskInfo video = VideoPlayManager.getInstance().getCurrentVideo();
        assertEquals("harbor_trailer", video.videoId);
        assertTrue(GameWrapper.isFeatureEnabled("level_end"));
        File cached = new File(VideoDownloadHelper.getCachedPath(video.videoUrl));
        assertEquals(new File("example/media/clip.mp4").length(), cached.length());

        // Not in the cache: fail 4; no activity in front: fail 1.
        File away = new File(cached.getPath() + ".away");
        assertTrue(cached.renameTo(away));
        assertFalse(GameWrapper.isFeatureEnabled("level_end"));
        fromUnity(() -> unity.showVideoDialog(10, 20, "level_end", true));
        assertTrue(away.renameTo(cached));
        game.pause().stop();
        fromUnity(() -> unity.showVideoDialog(10, 20, "level_end", true));
        game.start().resume();

        // The popup at the game's offsets, its video playing muted and looping.
        fromUnity(() -> unity.showVideoDialog(10, 20, "level_end", true));
        VideoPopView popup = VideoPopView.instance;
        assertTrue(popup.isShowing());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(10, at.x);
        assertEquals(20, at.y);
        assertEquals("Puzzle Harbor", popup.appNameText.getText().toString());
        assertTrue(popup.videoFrame.getChildAt(0) instanceof PromotionMediaView);
        play(4000);
        assertEquals(PlayerState.STARTED, PlayerManager.getInstance().getPlayer().getState());
        assertEquals(0, PlayerManager.getInstance().getPlayer().getVolume());
        assertEquals(1, popup.mediaView.getReplayCount());
        fromUnity(unity::hideVideoDialog);
        assertFalse(popup.isShowing());

        // A tap on the popup downloads the app (the system runs the download service) and opens the installer.
        fromUnity(() -> unity.showVideoDialog(0, 0, "level_end", false));
        VideoPopView.instance.downloadButton.performClick();
        Application app = activity.getApplication();
        Intent service = null;
        for (int i = 0; i < 100 && (service = shadowOf(app).getNextStartedService()) == null; i++) {
            StartHost.settle(20);
        }
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        Intent install = null;
        for (int i = 0; i < 200 && (install = shadowOf(app).getNextStartedActivity()) == null; i++) {
            StartHost.settle(20);
        }
        assertEquals(APK_TYPE, install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(DownloadRecordHelper.getFilePath(video.downloadUrl), DownloadUtils.getDownloadFile(video.downloadUrl).getPath());
        // The installer installs the app (the install's receiver is registered right after the installer opens).
        for (int i = 0; i < 500 && VideoDownloadHelper.installCallback == null; i++) {
            Thread.sleep(10);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + video.packageName)));
        fromUnity(unity::hideVideoDialog);

        String events = String.join("\n", StartHost.upload(activity, stats));
        assertTrue(events, events.contains("STV_CFG_PullResult {") && events.contains("\"m\":\"vp\"") && events.contains("\"result\":\"200\""));
        assertTrue(events, events.contains("\"can_show\":\"success\""));
        assertTrue(events, events.contains("\"can_show\":\"fail\""));
        assertTrue(events, events.contains("\"fail_reason\":\"4\""));
        assertTrue(events, events.contains("\"fail_reason\":\"1\""));
        assertTrue(events, events.contains("\"result\":\"success\",\"trigger_scene\":\"level_end\""));
        assertTrue(events, events.matches("(?s).*STV_PLAY_END \\{[^}]*\"duration\":\"(3[5-9]\\d\\d|4000)\".*"));
        for (String event : new String[]{"STV_CLICK", "STV_DOWNLOAD_START", "STV_DOWNLOAD_FINISH", "STV_INSTALL_START", "STV_INSTALL_FINISH"}) {
            assertTrue(event + " in " + events, events.contains(event + " {"));
        }
    }

    /** The downloaded, not installed app's dialog shows within its dates and daily cap, and opens the installer. */
    private void installDialog(Activity activity) throws Exception {
        Application app = activity.getApplication();
        JSONObject data = null;
        for (int i = 0; i < 200 && ((data = PromotionManager.getInstance().getData(app)) == null
                || !DownloadUtils.isDownloaded(data.getString("downloadUrl"))); i++) {
            StartHost.settle(20);
        }
        assertEquals("com.example.puzzleharbor", data.getString("packageName"));
        assertTrue(PromotionPrefs.getShowDay(app, "com.example.puzzleharbor") > System.currentTimeMillis());

        // Shown after its delay; its countdown opens the installer.
        PromotionApp.hasShown = false;
        PromotionApp.showPromotionDialog(activity);
        play(900);
        assertTrue(PromotionDialog.current == null || !PromotionDialog.current.isAdded());
        play(200);
        View dialog = PromotionDialog.current.getView();
        assertEquals("Puzzle Harbor", ((TextView) dialog.findViewById(com.talnero.promotion.core.R.id.dialog_content)).getText().toString());
        TextView countdown = dialog.findViewById(com.talnero.promotion.core.R.id.promotion_install_time);
        assertEquals("Installs in 5 s", countdown.getText().toString());
        play(4000);
        assertEquals("Installs in 1 s", countdown.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        play(1000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(APK_TYPE, install.getType());
        assertFalse(PromotionDialog.current.isAdded());

        // The next process: the install button; then the day's cap of 2 is reached.
        PromotionApp.hasShown = false;
        PromotionApp.showPromotionDialogNow(activity);
        StartHost.settle(0);
        PromotionDialog.current.getView().findViewById(com.talnero.promotion.core.R.id.dialog_button).performClick();
        assertEquals(APK_TYPE, shadowOf(app).getNextStartedActivity().getType());
        StartHost.settle(0);
        PromotionApp.hasShown = false;
        PromotionApp.showPromotionDialogNow(activity);
        assertFalse(PromotionApp.hasShown);

        // Outside its dates, or with the app installed, it doesn't show.
        PromotionPrefs.setShowCount(app, "com.example.puzzleharbor", 0);
        PromotionApp.showPromotionDialogWithDelay(activity, new JSONObject(data.toString()).put("startTime", System.currentTimeMillis() + 60000), 0);
        assertFalse(PromotionApp.hasShown);
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.puzzleharbor";
        shadowOf(app.getPackageManager()).installPackage(installed);
        PromotionApp.showPromotionDialogNow(activity);
        assertFalse(PromotionApp.hasShown);
        shadowOf(app.getPackageManager()).deletePackage("com.example.puzzleharbor");
    }
}
