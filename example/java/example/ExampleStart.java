package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import adnetworks.BannerView;
import adnetworks.StandInAds;
import ads.ima.ImaAdView;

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
import com.talnero.buildinfo.R;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.player.PlayerMetadata;
import com.talnero.ads.player.PlayerState;
import com.talnero.beyla.BeylaTracker;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.CloudConfigManager;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.javascript.service.SUnit;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import localserver.AdServer;
import localserver.ConfigServer;
import localserver.LoginServer;
import localserver.MediaServer;
import localserver.StatsServer;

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
    /** The house ad's screen that is showing, if any. */
    private ActivityController<? extends Activity> houseAd;
    private int trackHits;

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example", "unity Test").trim().split("\\s+");
        stats = StatsServer.start();
        ConfigServer config = ConfigServer.start(new File("example/config.json"));
        LoginServer login = LoginServer.start().addAccount("player1", "Player One", "https://example.com/p1.png");
        adServer = AdServer.start(new File("example/ads.json"), new File("example/media"));
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, adServer.getAdsUrl());
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        System.setProperty(CloudConfigFetcher.CONFIG_URL_KEY, config.getConfigUrl());
        System.setProperty(GameLoginHelper.LOGIN_URL_KEY, login.getLoginUrl());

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
        stats.stop();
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
        } else if (shown instanceof RewardActivity) {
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
                HashMap<String, String> order = new HashMap<>();
                order.put("orderId", arg);
                unity.startPay(activity, order);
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
            case "kept":
                // The house ads the advance preload keeps.
                for (AdItem kept : AdvanceCacheManager.getInstance().getAds()) {
                    System.out.println("  kept " + kept.getAdId() + " for " + kept.getPlacementId());
                }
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
