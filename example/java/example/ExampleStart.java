package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.view.MotionEvent;

import adnetworks.BannerView;
import adnetworks.StandInAds;
import ads.ima.ImaAdView;
import assistant.touch.floatball.FloatMenu;
import assistant.touch.floatball.MainFloatBall;
import assistant.touch.floatball.PromoteFloatBall;

import com.talnero.aggregationsdk.GameWrapper;
import com.talnero.app.DefaultService;
import com.talnero.ads.interstitial.factories.InterstitialActivity;
import com.talnero.ads.rewardedvideo.factories.RewardActivity;
import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.download.notify.DownloadNotifier;
import com.talnero.ads.download.service.DownloadService;
import com.talnero.ads.sharemob.adshonor.AdvanceCacheManager;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.ads.player.view.BaseMediaView;
import com.talnero.ads.player.view.InterstitialMediaView;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.data.AdItem;
import com.sunit.promotionvideo.openapi.VideoZygoteProvider;
import com.talnero.promotion.core.app.PromotionApp;
import app.promotion.PromotionDialog;
import app.promotion.manager.PromotionHttp;
import app.promotion.play.VideoPlayManager;
import app.promotion.popup.VideoPopView;
import com.talnero.buildinfo.R;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.player.PlayerMetadata;
import com.talnero.ads.player.PlayerState;
import com.talnero.beyla.BeylaTracker;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.CloudConfigManager;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.paysdk.db.StatsDb;
import com.talnero.paysdk.web.SPEntryActivity;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.javascript.service.SUnit;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import localserver.AdServer;
import localserver.ConfigServer;
import localserver.LoginServer;
import localserver.MediaServer;
import localserver.PayServer;
import localserver.PromotionServer;
import localserver.StatsServer;
import localserver.UpdateServer;

import app.game.GameUpgradeClient;
import app.update.download.DialogManager;
import app.update.download.UpdateDialog;

/**
 * The host's part, run under Robolectric: starts the stand-in servers, the game activity and the
 * SDK the Unity or the Cocos way, then makes the game's calls given in the property "example"
 * ("unity|cocos Prod|Test|Debug call ...") and prints what comes back to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    /** The summary notification of finished app downloads (DownloadNotifier's id for apps). */
    private static final int APP_DOWNLOADS_NOTIFICATION = 53672875;
    private ActivityController<GameActivity> game;
    private GameActivity activity;
    private GameWrapper unity;
    private int bannerLogs;
    private StatsServer stats;
    private AdServer adServer;
    private PayServer payServer;
    private PromotionServer promotion;
    /** The house ad's screen that is showing, if any. */
    private ActivityController<? extends Activity> houseAd;
    private int trackHits;
    private UpdateServer update;
    /** What the in-app update tells the game (the manual checks' callback). */
    private final com.talnero.update.openapi.UpdateManager.UpdateCallback updateCallback =
            (code, msg) -> System.out.println("  update callback " + code + " " + msg);

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example", "unity Test").trim().split("\\s+");
        stats = StatsServer.start();
        adServer = AdServer.start(new File("example/ads.json"), new File("example/media"));
        // In the config, "${server}" stands for the ad server's address (the assistant's promoted app is there).
        File configFile = File.createTempFile("config", ".json");
        Files.write(configFile.toPath(), new String(Files.readAllBytes(new File("example/config.json").toPath()), StandardCharsets.UTF_8)
                .replace("${server}", adServer.getAdsUrl().replace("/ads", "")).getBytes(StandardCharsets.UTF_8));
        ConfigServer config = ConfigServer.start(configFile);
        LoginServer login = LoginServer.start().addAccount("player1", "Player One", "https://example.com/p1.png");
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, adServer.getAdsUrl());
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        System.setProperty(CloudConfigFetcher.CONFIG_URL_KEY, config.getConfigUrl());
        System.setProperty(GameLoginHelper.LOGIN_URL_KEY, login.getLoginUrl());
        payServer = PayServer.start();
        CashierPage.pointSdk(payServer);
        // The update server answers the first update:<answer> word's file (else none) from the start.
        String answer = "none";
        for (String arg : args) {
            if (arg.startsWith("update:")) {
                answer = arg.substring(7);
                // The player lets the game use the storage, which the update's download asks for.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
        }
        update = UpdateServer.start(new File("example/update", answer + ".json"), new File("target/gameupdate.apk"));
        System.setProperty(GameUpgradeClient.UPGRADE_URL_KEY, update.getCheckUrl());
        // The system creates the app's providers as it starts: the update's starts its module.
        Robolectric.setupContentProvider(com.talnero.update.openapi.UpdateZygoteProvider.class);
        promotion = PromotionServer.start(new File("example/promotion.json"), new File("example/media"));
        System.setProperty(VideoPlayManager.CONFIG_URL_KEY, promotion.getVideoConfigUrl());
        System.setProperty(PromotionHttp.CONFIG_URL_KEY, promotion.getPromotionConfigUrl());
        // The system creates the SDK's providers with the app.
        Robolectric.setupContentProvider(VideoZygoteProvider.class);

        // The device's apps that the assistant's items open; the system creates the SDK's providers as the app starts.
        deviceApp("com.android.vending", android.content.Intent.ACTION_VIEW, "market");
        deviceApp("com.example.share", "com.talnero.action.external.SEND_SELF", null);
        deviceApp("com.example.share", android.content.Intent.ACTION_VIEW, "shareits");
        deviceApp("com.example.gamelink", android.content.Intent.ACTION_VIEW, "linkapp");
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.talnero.aggregationsdk.assistanttouch");
        // A game whose manifest lacks a key ("noKey:<meta-data name>"): left out before the start.
        android.app.Application host = org.robolectric.RuntimeEnvironment.getApplication();
        for (String arg : args) {
            if (arg.startsWith("noKey:")) {
                shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                        .applicationInfo.metaData.remove(arg.substring("noKey:".length()));
            }
        }
        // The game starts the SDK while its activity is created, and then shows it.
        game = Robolectric.buildActivity(GameActivity.class).create();
        activity = game.get();
        if (args[0].equals("cocos")) {
            new SUnit().init(activity);
            GameWrapper.setEnvironment(args[1], activity);
        } else {
            unity = new GameWrapper("GameManager");
            HashMap<String, String> params = new HashMap<>();
            params.put("channel", "example");
            params.put("env", args[1]);
            params.put("isMainProcess", "1");
            GameWrapper.init2(activity, params);
        }
        game.start().resume().visible();
        for (int i = 0; i < 100 && !CloudConfigManager.getInstance().hasConfig("ccf_version"); i++) {
            settle(50);
        }
        System.out.println("started " + args[0] + " in " + args[1] + "; cloud config pulled: "
                + CloudConfigManager.getInstance().hasConfig("ccf_version"));
        for (int i = 2; i < args.length; i++) {
            call(args[i]);
        }
        settle(500);
        config.stop();
        login.stop();
        adServer.stop();
        payServer.stop();
        promotion.stop();
        stats.stop();
        update.stop();
    }

    /** The update dialog on the game's screen, if one shows. */
    private void printUpdateDialog() {
        UpdateDialog dialog = DialogManager.getDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getView() == null) {
            System.out.println("  no update dialog");
            return;
        }
        View view = dialog.getView();
        System.out.println("  update dialog: \"" + ((android.widget.TextView) view.findViewById(com.sunit.update.R.id.tv_update_content)).getText().toString().replaceAll("\\s*\\n\\s*", " / ")
                + "\", buttons \"" + texts(view.findViewById(com.sunit.update.R.id.btn_layout)) + "\", cancel "
                + (view.findViewById(com.sunit.update.R.id.btn_cancel).isEnabled() ? "enabled" : "disabled (forced update)"));
    }

    /**
     * The system runs the update's download in DownloadService (if a confirm started one) while the
     * dialog shows its progress; then the activities the update started (installer, store, link).
     */
    private void runUpdateDownload() throws Exception {
        android.app.Application app = activity.getApplication();
        android.content.Intent start = shadowOf(app).peekNextStartedService();
        if (start != null && DownloadService.class.getName().equals(start.getComponent().getClassName())) {
            UpdateDialog dialog = DialogManager.getDialog();
            android.widget.TextView text = dialog.getView().findViewById(com.sunit.update.R.id.download_text);
            Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            String shown = "";
            for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
                settle(5);
                if (dialog.isShowing() && !text.getText().toString().equals(shown)) {
                    shown = text.getText().toString();
                    System.out.println("  update progress: " + shown);
                }
            }
            System.out.println("  update dialog closed; the server served the APK " + update.getApkDownloads() + " time(s)");
        }
        settle(100);
        if (shadowOf(app).peekNextStartedActivity() == null) {
            System.out.println("  no activity started");
        }
        for (android.content.Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + next.getAction() + " " + next.getData() + (next.getType() == null ? "" : " " + next.getType())
                    + ((next.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 ? " (read granted)" : ""));
        }
    }

    /** The promotion video's popup, where it is and what it shows and plays. */
    private void printPopup() {
        VideoPopView popup = VideoPopView.instance;
        if (popup == null || !popup.isShowing()) {
            System.out.println("  no popup showing");
            return;
        }
        android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        AdPlayerListener player = PlayerManager.getInstance().getPlayer();
        System.out.println("  popup at " + at.x + "," + at.y + " (" + popup.getWidth() + "x" + popup.getHeight() + " px): \""
                + popup.videoTitleText.getText() + "\", app \"" + popup.appNameText.getText() + "\", button \""
                + popup.downloadButton.getText() + "\"; video " + player.getState() + " at " + player.getCurrentPosition()
                + " ms, volume " + player.getVolume() + ", replays " + popup.mediaView.getReplayCount());
    }

    /** A call the way Unity makes it: from the engine's thread. */
    private static void fromUnity(Runnable call) throws InterruptedException {
        Thread engine = new Thread(call);
        engine.start();
        engine.join();
    }

    /** Prints the screens the SDK asked the system for (the installer), until there are none. */
    private void printStarted() {
        for (android.content.Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("  opened " + next.getAction() + " " + next.getType() + " " + next.getData());
        }
    }

    /** The device has an app (pkg) with an activity for the action (and the url scheme). */
    private static void deviceApp(String pkg, String action, String scheme) throws Exception {
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The player taps the assistant's ball (or the promote ball), in its window. */
    private void tapBall(PopupWindow ball) {
        View window = ball.getContentView().getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the assistant's balls over the game. */
    private void printBalls() {
        MainFloatBall ball = MainFloatBall.instance;
        System.out.println(ball == null || !ball.isShowing() ? "  no ball" : "  ball over "
                + AssistantZygoteProvider.getCurrentActivity().getClass().getSimpleName() + ": " + ball.getWidth() + "x"
                + ball.getHeight() + " px at " + ball.ballX + "," + ball.ballY + (ball.ballView.getTranslationX() != 0
                ? ", half hidden at the edge" : "") + (ball.container.getAlpha() < 1 ? ", see-through" : ""));
        PromoteFloatBall promote = PromoteFloatBall.instance;
        System.out.println(promote == null || !promote.isShowing() ? "  no promote ball" : "  promote ball of "
                + promote.promoteItem.getCurrentApp().packageName + " (" + promote.promoteItem.promoteApps.size() + " apps)");
    }

    /** Prints the menu's items in their row: title, uid and badge. */
    private void printMenu() {
        FloatMenu menu = MainFloatBall.instance.menu;
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < menu.adapter.items.size(); i++) {
            View item = menu.recyclerView.findViewHolderForAdapterPosition(i + 1).itemView;
            row.append(" [").append(((android.widget.TextView) item.findViewById(com.sunit.assistanttouch.R.id.at_item_title)).getText())
                    .append(" uid ").append(menu.adapter.items.get(i).uid)
                    .append(item.findViewById(com.sunit.assistanttouch.R.id.at_item_badge).getVisibility() == View.VISIBLE ? ", badge]" : "]");
        }
        System.out.println("  menu " + (menu.isShowing() ? "shown:" : "not shown:") + row);
    }

    /** Lets the game's time pass on the main looper, with the SDK's threads running. */
    private void play(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Prints each banner in the activity's view tree, with where it is, and the banner errors. */
    private void printBanners() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        printBanners(content, "content");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SU.AD.Banner");
        for (ShadowLog.LogItem item : logs.subList(bannerLogs, logs.size())) {
            System.out.println("  banner log: " + item.msg);
        }
        bannerLogs = logs.size();
    }

    private void printBanners(ViewGroup group, String where) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String at = where;
            if (child.getLayoutParams() instanceof FrameLayout.LayoutParams && group.getId() == android.R.id.content) {
                int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
                at = gravity == Gravity.TOP ? "top" : gravity == Gravity.BOTTOM ? "bottom" : "container";
            }
            if (child instanceof BannerView) {
                System.out.println("  banner \"" + ((BannerView) child).getText() + "\" at " + at);
            } else if (child instanceof ViewGroup) {
                printBanners((ViewGroup) child, at);
            }
        }
    }

    /** A video ad in the game's screen: it loads, buffers, and follows the activity's pause and resume. */
    private void ima(String tag) throws InterruptedException {
        ImaAdView view = new ImaAdView(activity);
        activity.addContentView(view, new FrameLayout.LayoutParams(-1, -1));
        view.setAdListener(new ImaAdView.AdListener2() {
            public void onAdBufferDone() {
                System.out.println("  ima onAdBufferDone, displayed=" + view.getIsAdDisplayed());
            }

            public void onAdError2(AdErrorEvent event) {
                System.out.println("  ima onAdError2 " + event.getError().getErrorCodeNumber() + " " + event.getError().getMessage());
            }

            public void onAdStarted() {
                System.out.println("  ima onAdStarted");
            }

            public void onContentResumed() {
                System.out.println("  ima onContentResumed");
            }

            public void onAdClicked() {
                System.out.println("  ima onAdClicked");
            }

            public void onAdSkipped() {
                System.out.println("  ima onAdSkipped");
            }
        });
        view.loadAd2(tag);
        play(1000);
        // The game goes to the background and back: the ad plays on, then pauses with the game.
        game.pause();
        game.resume();
        play(2000);
        System.out.println("  the game pauses");
        game.pause();
        play(AdsManager.AD_MILLIS);
        System.out.println("  the game resumes");
        game.resume();
        play(AdsManager.AD_MILLIS);
    }

    /** The system's part: a house ad's screen the SDK asked for is started, and printed. */
    private void launchHouseAd() throws InterruptedException {
        android.content.Intent next = shadowOf(activity.getApplication()).peekNextStartedActivity();
        String screen = next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
        if (screen.equals(InterstitialActivity.class.getName())) {
            houseAd = Robolectric.buildActivity(InterstitialActivity.class, next).setup();
        } else if (screen.equals(RewardActivity.class.getName())) {
            houseAd = Robolectric.buildActivity(RewardActivity.class, next).setup();
        } else {
            return;
        }
        shadowOf(activity.getApplication()).getNextStartedActivity();
        play(200);
        Activity shown = houseAd.get();
        if (shown.isFinishing()) {
            System.out.println("  house ad screen failed");
        } else if (shown instanceof RewardActivity || shown.findViewById(R.id.tv_title) == null) {
            System.out.println("  house ad video playing");
        } else {
            System.out.println("  house ad \"" + ((android.widget.TextView) shown.findViewById(R.id.tv_title)).getText()
                    + "\" / \"" + ((android.widget.TextView) shown.findViewById(R.id.tv_sub_title)).getText()
                    + "\", button \"" + ((android.widget.TextView) shown.findViewById(R.id.tp_button)).getText()
                    + "\", countdown " + ((android.widget.TextView) shown.findViewById(R.id.tv_count)).getText());
        }
    }

    /**
     * An app download as a house ad's click starts it, in DownloadService with notifications: prints
     * what its listener hears and each notification the main thread shows, then taps the last.
     */
    /**
     * The system's part in a download that a click started: DownloadService runs, its notifications
     * show as they change, and the finished one is tapped.
     */
    private void runDownload() throws Exception {
        android.app.Application app = activity.getApplication();
        android.content.Intent start = shadowOf(app).peekNextStartedService();
        if (start == null || !DownloadService.class.getName().equals(start.getComponent().getClassName())) {
            return;
        }
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        String shown = "";
        android.app.Notification done = null;
        for (int i = 0; i < 250 && done == null; i++) {
            Thread.sleep(20);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                StringBuilder now = new StringBuilder();
                for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
                    now.append(" [").append(texts(n.contentView.apply(app, new FrameLayout(app)))).append("]");
                }
                if (!now.toString().equals(shown)) {
                    System.out.println("  notifications:" + (now.length() == 0 ? " none" : now));
                    shown = now.toString();
                }
            }
            done = shadowOf(manager).getNotification(APP_DOWNLOADS_NOTIFICATION);
        }
        if (done != null) {
            app.registerReceiver(new android.content.BroadcastReceiver() {
                public void onReceive(android.content.Context context, android.content.Intent intent) {
                    System.out.println("  the app hears the tap: " + intent.getAction() + " portal=" + intent.getStringExtra("portal")
                            + " downloadUrl=" + intent.getStringExtra("downloadUrl") + " filePath=" + intent.getStringExtra("filePath"));
                    context.unregisterReceiver(this);
                }
            }, new android.content.IntentFilter(DownloadNotifier.ACTION_NOTIFY_CLICK), android.content.Context.RECEIVER_NOT_EXPORTED);
            System.out.println("  tap on the finished download's notification");
            done.contentIntent.send();
        }
    }

    private static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            all.append(all.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return all.toString();
    }

    /** Plays a video file through the SDK's shared ad player, printing what it reports. */
    private void playVideo(String file) throws Exception {
        AdPlayerListener player = PlayerManager.getInstance().getPlayer();
        player.setPlayerListener(new PlayerListener() {
            public void onPreparing() {
                System.out.println("  player onPreparing");
            }

            public void onBuffering() {
                System.out.println("  player onBuffering");
            }

            public void onPrepared() {
                System.out.println("  player onPrepared, duration " + player.getDuration() + " ms, size " + player.getVideoSize());
            }

            public void onStarted() {
                System.out.println("  player onStarted");
            }

            public void onCompleted() {
                System.out.println("  player onCompleted at " + player.getCurrentPosition() + " ms");
            }

            public void onSeekCompleted() {
                System.out.println("  player onSeekCompleted");
            }

            public void onInterrupt() {
                System.out.println("  player onInterrupt");
            }

            public void onError(String reason, Throwable throwable) {
                System.out.println("  player onError " + reason);
            }
        });
        player.setProgressListener(new AdPlayerListener.ProgressListener() {
            public void onBufferingUpdate(int percent) {
            }

            public void onProgressUpdate(int position) {
                System.out.println("  player progress " + position + " ms");
            }
        });
        player.setEventListener(event -> System.out.println("  player event " + event + ", state " + player.getState()));
        player.init();
        player.start(file, 0);
        for (int i = 0; i < 200 && player.getState() != PlayerState.COMPLETED && player.getState() != PlayerState.ERROR; i++) {
            play(100);
        }
        play(100);
        if (player.getState() == PlayerState.ERROR) {
            return;
        }

        // The same video as an interstitial's media view in the game's screen, muted at first.
        System.out.println("  in an InterstitialMediaView:");
        JSONObject ad = new JSONObject().put("creative", new JSONObject().put("type", 4).put("video_url", file));
        InterstitialMediaView view = new InterstitialMediaView(activity);
        view.setNativeAd(new NativeAd2(new AdItem(ad), "", 0));
        view.setMuteState(true);
        view.setMediaStatusCallback(new BaseMediaView.MediaStatusCallback() {
            public void onMediaStart() {
                System.out.println("  view onMediaStart");
            }

            public void onStatusChanged(boolean showIcon) {
                System.out.println("  view onStatusChanged showIcon=" + showIcon);
            }
        });
        activity.addContentView(view, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar seek = view.findViewById(R.id.min_seek);
        View sound = view.findViewById(R.id.img_sound);
        for (int i = 0; i < 200 && player.getState() != PlayerState.COMPLETED && player.getState() != PlayerState.ERROR; i++) {
            play(500);
            System.out.println("  view progress " + seek.getProgress() + "/" + seek.getMax() + ", volume " + player.getVolume());
            if (i == 1) {
                System.out.println("  the player taps the sound button");
                sound.performClick();
            }
        }
        play(100);
        System.out.println("  view at the end: cover " + visibility(view.findViewById(R.id.iv_cover_image))
                + ", progress bar " + visibility(seek) + ", sound button " + visibility(sound));
        ((ViewGroup) view.getParent()).removeView(view);
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    /** Lets the game's time pass until the engine gets a message after the first "before". */
    private void playUntilMessage(int before) throws InterruptedException {
        for (int i = 0; i < 100 && UnityPlayer.messages.size() == before; i++) {
            play(50);
        }
    }

    /**
     * The game's startPay of "order[:amount]" (1.00 INR unless given); the system starts the cashier
     * screen, then its page runs (its bridge calls are printed) or, with back, the player presses back.
     */
    private void pay(String arg, boolean back) throws Exception {
        String[] a = arg.split(":");
        HashMap<String, String> order = new HashMap<>();
        order.put("orderId", a[0]);
        order.put("totalAmount", a.length > 1 ? a[1] : "1.00");
        order.put("currency", "INR");
        order.put("merchantId", "example-merchant");
        order.put("subject", "100 gems");
        order.put("token", "example-merchant-token");
        int trades = payServer.getTrades().size();
        int events = payServer.getEvents().size();
        unity.startPay(activity, order);
        SPEntryActivity cashier = CashierPage.open(activity.getApplication()).get();
        for (JSONObject trade : payServer.getTrades().subList(trades, payServer.getTrades().size())) {
            System.out.println("  pay server created trade " + trade.getString("tradeNo") + " for " + trade.getString("orderId")
                    + " " + trade.getString("totalAmount") + " " + trade.getString("currency") + ", token " + trade.getString("tradeToken"));
        }
        if (CashierPage.url(cashier) == null) {
            System.out.println("  cashier closed before its page, toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        } else if (back) {
            cashier.onBackPressed();
            System.out.println("  the player pressed back on the cashier" + (cashier.isFinishing() ? ": it closed" : ""));
        } else {
            android.webkit.WebView web = CashierPage.webView(cashier);
            System.out.println("  cashier page " + CashierPage.url(cashier));
            for (String call : CashierPage.load(web)) {
                System.out.println("  page calls " + CashierPage.name(call));
                System.out.println("    " + CashierPage.call(web, call));
            }
            System.out.println("  cashier " + (cashier.isFinishing() ? "closed" : "still open"));
        }
        for (int i = 0; i < 40 && payServer.getEvents().size() == events; i++) {
            settle(25);
        }
        settle(200);
        for (JSONObject event : payServer.getEvents().subList(events, payServer.getEvents().size())) {
            System.out.println("  pay server got stats " + event.getString("event") + " "
                    + event.getJSONObject("properties").optString("pve_cur"));
        }
        System.out.println("  pay stats kept for later: " + StatsDb.getInstance().loadRecords(50).size());
    }

    /** A field of what Flurry recorded (its frames in files/.fstreaming), its event names Base64 there. */
    private java.util.List<String> flurryRecords(String field, boolean base64) throws Exception {
        java.util.List<String> found = new java.util.ArrayList<>();
        File dir = new File(activity.getFilesDir(), ".fstreaming");
        try (java.util.stream.Stream<java.nio.file.Path> walk = dir.exists() ? java.nio.file.Files.walk(dir.toPath())
                : java.util.stream.Stream.<java.nio.file.Path>empty()) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) walk.filter(java.nio.file.Files::isRegularFile)::iterator) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + java.util.regex.Pattern.quote(field) + "\":\"([^\"]*)\"")
                        .matcher(new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    found.add(base64 ? new String(java.util.Base64.getDecoder().decode(m.group(1))) : m.group(1));
                }
            }
        }
        return found;
    }

    private void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String call) throws Exception {
        String[] c = call.split(":", 2);
        String arg = c.length > 1 ? c[1] : "";
        int unityBefore = UnityPlayer.messages.size();
        int cocosBefore = Cocos2dxJavascriptJavaBridge.scripts.size();
        System.out.println("> " + call);
        switch (c[0]) {
            case "levelStart":
                if (unity != null) unity.gameLevelStart(arg); else SUnit.gameLevelStart(arg);
                break;
            case "levelEnd":
                if (unity != null) unity.gameLevelEnd(arg, true); else SUnit.gameLevelEnd(arg, true);
                break;
            case "logEvent":
                HashMap<String, String> params = new HashMap<>();
                params.put("from", "example");
                unity.logEvent(activity, arg, params);
                break;
            case "config":
                System.out.println("  string=" + GameWrapper.getConfigString(arg, "", true)
                        + " int=" + GameWrapper.getConfigInt(arg, -1, true)
                        + " bool=" + GameWrapper.getConfigBooleanWithDefault(arg, false, true)
                        + " has=" + GameWrapper.getConfigBoolean(arg, true));
                break;
            case "login":
                unity.userLogin(activity, arg);
                for (int i = 0; i < 50 && UnityPlayer.messages.size() == unityBefore; i++) {
                    settle(50);
                }
                break;
            case "isLogin":
                System.out.println("  isLogin2=" + unity.isLogin2() + " getUserId2=" + unity.getUserId2());
                break;
            case "logout":
                System.out.println("  logout2=" + unity.logout2());
                break;
            case "rate":
                unity.showRateDialog(activity);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("  dialog shown: " + (dialog != null && dialog.isShowing())
                        + " \"" + shadowOf(dialog).getTitle() + "\"");
                break;
            case "rateFail":
                unity.showRateDialog(activity.getApplicationContext());
                break;
            case "layer":
                System.out.println("  getDefaultLayer=" + GameWrapper.getDefaultLayer(activity));
                break;
            case "permission":
                GameWrapper.checkSdCardPermission3(activity);
                System.out.println("  asked for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
                break;
            case "interstitial":
                // The game's sequence: preload, load for show, ready check, show.
                if (unity != null) {
                    unity.loadInterstitialAd(arg);
                    unity.loadInterstitialAdForShow(arg);
                    playUntilMessage(unityBefore);
                    System.out.println("  isInterstitialAdReady=" + unity.isInterstitialAdReady(arg));
                    unity.showInterstitialAd(arg);
                } else {
                    SUnit.loadInterstitial();
                    play(StandInAds.FILL_DELAY_MS);
                    SUnit.isLoadInterstitial("");
                    SUnit.showInterstitial();
                }
                break;
            case "reward":
                if (unity != null) {
                    unity.preloadRewardedAd(arg);
                    unity.loadRewardedAd(arg);
                    playUntilMessage(unityBefore);
                    System.out.println("  isRewardedAdReady=" + unity.isRewardedAdReady(arg));
                    unity.showRewardedAd(arg);
                } else {
                    SUnit.loadReward();
                    play(StandInAds.FILL_DELAY_MS);
                    SUnit.isLoadReward("coin", "x2");
                    SUnit.showReward();
                }
                break;
            case "click":
                // The player taps the ad that is showing.
                if (houseAd != null) {
                    houseAd.get().findViewById(R.id.fl_foreground).performClick();
                    System.out.println("  clicked the house ad; opened " + shadowOf(activity.getApplication()).getNextStartedActivity());
                    runDownload();
                } else {
                    System.out.println("  clicked=" + StandInAds.clickShowing());
                }
                break;
            case "close":
                // The player taps the house ad's close button, once the countdown has ended.
                View close = houseAd.get().findViewById(R.id.iv_close);
                System.out.println("  close button " + visibility(close));
                if (close.getVisibility() == View.VISIBLE) {
                    close.performClick();
                }
                break;
            case "back":
                // The player presses back on a rewarded video: before its end, it asks first.
                houseAd.get().onBackPressed();
                android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                System.out.println("  close dialog " + (asked != null && asked.isShowing() ? "shown" : "not shown"));
                break;
            case "confirm":
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_player_close_confirm).performClick();
                break;
            case "nofill":
                System.setProperty(StandInAds.NO_FILL_PROPERTY, System.getProperty(StandInAds.NO_FILL_PROPERTY, "") + "," + arg);
                break;
            case "banner":
                String[] banner = arg.split(":");
                if (unity != null) {
                    unity.showBanner(banner[0], activity, banner.length > 1 && banner[1].equals("top") ? 1 : 2);
                } else {
                    SUnit.startShowBanner();
                }
                play(StandInAds.FILL_DELAY_MS);
                printBanners();
                break;
            case "bannerIn":
                // The game's own container for a banner, at the middle of its screen.
                FrameLayout container = new FrameLayout(activity);
                activity.addContentView(container, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
                unity.showBannerInView(arg, container);
                play(StandInAds.FILL_DELAY_MS);
                printBanners();
                break;
            case "removeBanner":
                unity.removeBanner(arg);
                settle(0);
                printBanners();
                break;
            case "clearBanners":
                if (unity != null) unity.clearBanners(); else SUnit.hideBanner(null);
                settle(0);
                printBanners();
                break;
            case "ima":
                ima(arg);
                break;
            case "pay":
                pay(arg, false);
                break;
            case "payBack":
                pay(arg, true);
                break;
            case "offline":
                // The system's part: the device loses its network.
                shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo(null);
                System.out.println("  the device has no network");
                break;
            case "play":
                playVideo(new File(arg).getAbsolutePath());
                break;
            case "cache":
                // A video on the ads' media host: cached, looked up, removed.
                MediaServer media = MediaServer.start(new File("example/media"));
                String url = media.getUrl(arg);
                AdPlayerListener cachePlayer = PlayerManager.getInstance().getPlayer();
                cachePlayer.startLoad(url, new PlayerMetadata() {
                    public void onLoadSuccess(long elapsedMs) {
                        System.out.println("  cached " + url);
                    }

                    public void onLoadFailed() {
                        System.out.println("  caching failed " + url);
                    }
                });
                System.out.println("  isCached=" + PlayerManager.getInstance().isCached(url));
                cachePlayer.removeCache(url);
                System.out.println("  after removeCache isCached=" + PlayerManager.getInstance().isCached(url));
                media.stop();
                break;
            case "linkApp":
                // The device gets an app that opens harbor:// links.
                android.content.pm.ResolveInfo harbor = new android.content.pm.ResolveInfo();
                harbor.activityInfo = new android.content.pm.ActivityInfo();
                harbor.activityInfo.packageName = "com.example.puzzleharbor";
                harbor.activityInfo.name = "HarborActivity";
                shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(
                        android.content.Intent.ACTION_VIEW, android.net.Uri.parse("harbor://island/3")), harbor);
                break;
            case "ball":
                printBalls();
                break;
            case "ballTap":
                tapBall(arg.equals("promote") ? PromoteFloatBall.instance : MainFloatBall.instance);
                if (arg.equals("promote")) {
                    printStarted();
                } else {
                    printMenu();
                }
                break;
            case "menuItem":
                // The player taps the menu's item of that uid (opening the menu first).
                FloatMenu menu = MainFloatBall.instance.menu;
                if (!menu.isShowing()) {
                    tapBall(MainFloatBall.instance);
                }
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < menu.adapter.items.size(); i++) {
                    if (menu.adapter.items.get(i).uid.equals(arg)) {
                        menu.recyclerView.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
                    }
                }
                settle(100);
                printStarted();
                runDownload();
                settle(100);
                printStarted();
                if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
                    System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                }
                printMenu();
                break;
            case "kept":
                // The house ads the advance preload keeps.
                for (AdItem kept : AdvanceCacheManager.getInstance().getAds()) {
                    System.out.println("  kept " + kept.getAdId() + " for " + kept.getPlacementId());
                }
                break;
            case "update":
                // The update server answers example/update/<arg>.json from now on (none there: a server
                // error); the first such word's answer is the one the game's start got.
                update.setAnswer(new File("example/update", arg + ".json"));
                for (int i = 0; i < 100 && update.getRequests().isEmpty(); i++) {
                    settle(50);
                }
                settle(100);
                System.out.println("  the update server got " + update.getRequests().size() + " check(s)");
                printUpdateDialog();
                break;
            case "updateCheck":
                int checks = update.getRequests().size();
                com.talnero.update.openapi.UpdateManager.manualCheckUpdate(activity, updateCallback);
                for (int i = 0; i < 100 && update.getRequests().size() == checks; i++) {
                    settle(50);
                }
                settle(100);
                printUpdateDialog();
                break;
            case "updateManual":
                com.talnero.update.openapi.UpdateManager.manualUpdate(activity, updateCallback);
                settle(100);
                printUpdateDialog();
                break;
            case "updateConfirm":
                DialogManager.getDialog().getView().findViewById(com.sunit.update.R.id.btn_confirm).performClick();
                runUpdateDownload();
                printUpdateDialog();
                break;
            case "updateCancel":
                // The player taps cancel; where it is disabled (a forced update), presses back instead.
                View cancel = DialogManager.getDialog().getView().findViewById(com.sunit.update.R.id.btn_cancel);
                if (cancel.isEnabled()) {
                    cancel.performClick();
                } else {
                    System.out.println("  cancel is disabled; the player presses back");
                    DialogManager.getDialog().getDialog().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                }
                settle(50);
                printUpdateDialog();
                break;
            case "video":
                // The game asks whether the promotion video can show, then shows it at (40, 120), muted.
                System.out.println("  isFeatureEnabled=" + GameWrapper.isFeatureEnabled(arg));
                fromUnity(() -> unity.showVideoDialog(40, 120, arg, true));
                play(500);
                printPopup();
                break;
            case "videoHide":
                printPopup();
                fromUnity(unity::hideVideoDialog);
                settle(0);
                printPopup();
                break;
            case "videoClick":
                // The player taps the popup: the app downloads (the system runs the download service) and installs.
                if (VideoPopView.instance == null || !VideoPopView.instance.isShowing()) {
                    System.out.println("  no popup to tap");
                    break;
                }
                VideoPopView.instance.downloadButton.performClick();
                for (int i = 0; i < 100 && shadowOf(activity.getApplication()).peekNextStartedService() == null; i++) {
                    settle(20);
                }
                runDownload();
                play(500);
                printStarted();
                break;
            case "promotionDialog":
                // The install dialog of the downloaded app, after its delay; its countdown opens the installer.
                PromotionApp.showPromotionDialog(activity);
                play(1500);
                if (PromotionDialog.current == null || PromotionDialog.current.getView() == null) {
                    System.out.println("  no dialog");
                    break;
                }
                System.out.println("  dialog: " + texts(PromotionDialog.current.getView()));
                for (int i = 0; i < 10 && PromotionDialog.current.isAdded(); i++) {
                    play(1000);
                    System.out.println("  " + PromotionDialog.current.installTimeText.getText()
                            + (PromotionDialog.current.isAdded() ? "" : ", dialog closed"));
                }
                printStarted();
                break;
            case "keepAlive":
                // What the SDK's start set up to keep the game alive: the sync account and the worker.
                android.app.Application app = activity.getApplication();
                String authority = app.getString(com.talnero.aggregationsdk.R.string.content_authority);
                for (android.accounts.Account account : android.accounts.AccountManager.get(app)
                        .getAccountsByType(app.getString(com.talnero.aggregationsdk.R.string.account_type))) {
                    System.out.println("  account " + account.name + " (" + account.type + "), sync on " + authority + ": "
                            + android.content.ContentResolver.getSyncAutomatically(account, authority) + ", every "
                            + android.content.ContentResolver.getPeriodicSyncs(account, authority).get(0).period + " s");
                }
                for (androidx.work.WorkInfo work : androidx.work.WorkManager.getInstance(app)
                        .getWorkInfosForUniqueWork(com.talnero.longevity.KeepingLiveManager.WORK_NAME).get()) {
                    System.out.println("  worker " + com.talnero.longevity.KeepingLiveManager.WORK_NAME + " " + work.getState());
                }
                break;
            case "getAd":
                // The ad library's facade: the house ad of a unit's slot, then its show reported.
                com.talnero.ads.command.AdResourceInfo got = com.talnero.ads.l.bridge.AdFacade.getAd(
                        new com.talnero.ads.apkwatch.AdSlot.Builder().setTarget(null, arg, null).build());
                System.out.println("  AdFacade.getAd: " + (got == null ? "none" : got.getAd().getAdId() + " \""
                        + got.getAd().getAdshonorData().getCreativeData().getTitle() + "\", reported shown"));
                if (got != null) {
                    com.talnero.ads.l.bridge.AdFacade.reportAd(got);
                }
                break;
            case "appEvent":
                int reports = adServer.getReports().size();
                com.talnero.ads.l.bridge.AppEventFacade.trackAppEvent(arg);
                for (int i = 0; i < 100 && adServer.getReports().size() == reports; i++) {
                    settle(20);
                }
                for (JSONObject report : adServer.getReports().subList(reports, adServer.getReports().size())) {
                    System.out.println("  ad server got report " + report);
                }
                break;
            case "adLog":
                // A log line of the ad library, through its LogFacade: it reaches the SDK's Logger2.
                com.talnero.ads.l.logger.LogFacade.getSink().logWarning(arg);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SU.AD.Lib")) {
                    System.out.println("  Logger2 printed " + item.tag + ": " + item.msg);
                }
                break;
            case "remoteCallback":
                // A RemoteCallback goes through a Parcel (as to another process) and delivers a Bundle.
                android.os.Parcel parcel = android.os.Parcel.obtain();
                new com.talnero.aidl.RemoteCallback(result -> System.out.println("  listener got " + result))
                        .writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("text", arg);
                com.talnero.aidl.RemoteCallback.CREATOR.createFromParcel(parcel).deliverResult(bundle);
                parcel.recycle();
                break;
            case "noKey":
                System.out.println("  the game's manifest has no " + arg);
                break;
            case "thirdLibs":
                // The third-party libraries the start gave the manifest's keys to.
                for (int i = 0; i < 50 && !com.facebook.FacebookSdk.isInitialized(); i++) {
                    settle(20);
                }
                System.out.println("  Facebook initialised: " + com.facebook.FacebookSdk.isInitialized()
                        + (com.facebook.FacebookSdk.isInitialized() ? ", app id " + com.facebook.FacebookSdk.getApplicationId() : ""));
                System.out.println("  Flurry session active: " + com.flurry.android.FlurryAgent.isSessionActive()
                        + ", api key in its frames: " + new java.util.LinkedHashSet<>(flurryRecords("fl.apikey", false)));
                for (String tag : new String[] {"SU.FacebookInitHelper", "SU.FlurryInitHelper", "Adjust"}) {
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                        System.out.println("  " + tag + ": " + item.msg);
                    }
                }
                break;
            case "flurryEvent":
                // An event in BeylaEventUtil's Flurry form: the stats, and Flurry's logEvent.
                HashMap<String, String> flurryParams = new HashMap<>();
                flurryParams.put("from", "example");
                com.talnero.openapi.BeylaEventUtil.onEventWithFlurry(activity, arg, flurryParams);
                for (int i = 0; i < 50 && !flurryRecords("fl.event.name", true).contains(arg); i++) {
                    settle(100);
                }
                System.out.println("  Flurry recorded events: " + flurryRecords("fl.event.name", true));
                break;
            case "wait":
                // Lets the game's time pass, e.g. past the SDK's storage check.
                play(Long.parseLong(arg) * 1000);
                break;
            case "upload":
                // The system's part: the upload alarm fires, and the service it asks for is started.
                activity.sendBroadcast(new android.content.Intent(BeylaTracker.ACTION_ALARM).setPackage(activity.getPackageName()));
                settle(50);
                android.content.Intent service = shadowOf(activity.getApplication()).getNextStartedService();
                if (service != null) {
                    Robolectric.buildService(DefaultService.class, service).create().startCommand(0, 1);
                }
                for (int i = 0; i < 100 && stats.getUploads().isEmpty(); i++) {
                    settle(50);
                }
                for (JSONObject event : stats.getEvents()) {
                    System.out.println("  stats server got " + event.getString("name") + " " + event.opt("params"));
                }
                break;
            default:
                System.out.println("  unknown call " + c[0]);
        }
        settle(100);
        launchHouseAd();
        if (houseAd != null && houseAd.get().isFinishing()) {
            houseAd.pause().stop().destroy();
            houseAd = null;
            System.out.println("  house ad screen closed");
            settle(50);
        }
        for (String hit : adServer.getTrackHits().subList(trackHits, adServer.getTrackHits().size())) {
            System.out.println("  ad server got tracking " + hit);
        }
        trackHits = adServer.getTrackHits().size();
        for (String[] m : UnityPlayer.messages.subList(unityBefore, UnityPlayer.messages.size())) {
            System.out.println("  unity got " + m[2]);
        }
        for (String s : Cocos2dxJavascriptJavaBridge.scripts.subList(cocosBefore, Cocos2dxJavascriptJavaBridge.scripts.size())) {
            System.out.println("  cocos got " + s);
        }
    }
}
