package com.talnero.aggregationsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.ads.download.service.DownloadService;
import com.talnero.analytics.Stats;
import com.talnero.analytics.collector.BaseAnalyticsCollector;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import assistant.item.PromoteItem;
import assistant.touch.floatball.FloatMenu;
import assistant.touch.floatball.MainFloatBall;
import assistant.touch.floatball.PromoteFloatBall;
import localserver.ConfigServer;
import localserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

/**
 * The assistant float ball over the game, from the cloud config's items: the ball, its menu and
 * the items' jobs, and the promote ball. The device has the store, the share app and a game-link app.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    private MediaServer media;
    private ConfigServer config;
    /** The stats events the SDK sent, by name (the last of each). */
    private final Map<String, HashMap<String, String>> events = new HashMap<>();
    private ActivityController<Activity> controller;
    private Application app;

    @Before
    public void start() throws Exception {
        media = MediaServer.start(new File("example/media"));
        String items = "[{'uid':'1','sort':3,'funcBallTitle':'Share'},"
                + "{'uid':'3','sort':4,'params':['{bad',{'gameId':'g1','packageName':'com.example.towersiege','versionCode':3,"
                + "'jumpType':3,'downloadUrl':'" + media.getUrl("game.apk") + "'}]},"
                + "{'uid':'4','sort':1,'funcBallTitle':'News','params':{'jumpUrl':'market://details?id=com.example.news'}},"
                + "{'uid':'2','sort':2,'params':{'jumpAction':'android.intent.action.VIEW'}},{'uid':'5','sort':5},{'uid':'0','params':{'sizeDp':50,'transparentDurationMs':1000,'hiddenDurationMs':500}},"
                + "{'uid':'100','params':[{'gameId':'g2','packageName':'com.example.puzzleharbor','versionCode':2,'jumpType':5,"
                + "'jumpUrl':'linkapp://gamedetail.example/40'},{'gameId':'g3','packageName':'com.example.skyrace','jumpType':5}]}]";
        config = StartHost.configServer(("{'common_config':{'version':'1','configs':{'assistant_items':" + items + "}}}").replace('\'', '"'));
        Stats.addCollector(new Recorder());
        app = RuntimeEnvironment.getApplication();
        deviceApp("com.android.vending", Intent.ACTION_VIEW, "market");
        deviceApp("com.example.share", "com.talnero.action.external.SEND_SELF", null);
        deviceApp("com.example.share", Intent.ACTION_VIEW, "shareits");
        deviceApp("com.example.gamelink", Intent.ACTION_VIEW, "linkapp");
        // The system creates the SDK's providers as the app starts.
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.talnero.aggregationsdk.assistanttouch");
        controller = Robolectric.buildActivity(Activity.class).create();
        HashMap<String, String> params = new HashMap<>();
        params.put("env", "Prod");
        GameWrapper.init2(controller.get(), params);
        controller.start().resume().visible();
        for (int i = 0; i < 100 && (MainFloatBall.instance == null || !MainFloatBall.instance.isShowing()); i++) {
            StartHost.settle(50);
        }
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        config.stop();
        media.stop();
    }

    /** Keeps the events Stats hands it. */
    private class Recorder extends BaseAnalyticsCollector {
        Recorder() {
            super(false, false);
        }

        public void onEvent(Context context, String eventId, HashMap<String, String> data) {
            events.put(eventId, data);
        }

        public void onEvent(Context context, String eventId) {}
        public void onEvent(Context context, String eventId, String type) {}
        public void onEvent(Context context, String eventId, HashMap<String, String> data, int duration) {}
        public void onResume(Context context) {}
        public void onPause(Context context) {}
        public void onPause(Context context, HashMap<String, String> data) {}
        public void onAppBackend() {}
        public void onAppDestroy() {}
        public boolean syncDispatch(Context context, String dataType) {
            return false;
        }
        public void dispatch(Context context, String dataType) {}
        public void onError(Context context, String message) {}
        public void onError(Context context, Throwable throwable) {}
    }

    private void deviceApp(String pkg, String action, String scheme) throws Exception {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The player taps the ball (its window). */
    private static void tap(PopupWindow ball) {
        View window = ball.getContentView().getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu's item views, laid out in their row. */
    private static List<View> menuItems() {
        FloatMenu menu = MainFloatBall.instance.menu;
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < menu.recyclerView.getChildCount(); i++) {
            if (menu.recyclerView.getChildAt(i).findViewById(R.id.at_item_title) != null) {
                views.add(menu.recyclerView.getChildAt(i));
            }
        }
        return views;
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.at_item_title)).getText().toString();
    }

    private static View menuItem(String title) {
        for (View item : menuItems()) {
            if (title.equals(title(item))) {
                return item;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private Intent clickItem(String title) {
        tap(MainFloatBall.instance);
        menuItem(title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theBallShowsOverTheGameWithTheConfiguredSizeAndHidesToTheEdge() {
        MainFloatBall ball = MainFloatBall.instance;
        assertTrue(ball.isShowing());
        assertEquals(DensityUtils.dpToPx(50), ball.getWidth());
        assertEquals(DensityUtils.dpToPx(50), ball.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(-DensityUtils.dpToPx(50) / 2, ball.ballView.getTranslationX(), 0);
    }

    @Test
    public void aTapOpensTheMenuWithTheItemsInTheirOrder() throws Exception {
        tap(MainFloatBall.instance);
        assertTrue(MainFloatBall.instance.menu.isShowing());
        List<String> titles = new ArrayList<>();
        for (View item : menuItems()) {
            titles.add(title(item));
        }
        assertEquals("[News, More, Share, Games, Update]", titles.toString());
        assertEquals("4,2,1,3,5", events.get("AT_BALLS_EXPAND").get("items"));
    }

    @Test
    public void anIntentItemStartsItsIntent() {
        Intent intent = clickItem("News");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.news", intent.getDataString());
        // The More item's params give no jumpUrl: it keeps its own target.
        assertTrue(clickItem("More").getDataString().startsWith("shareits://gameshare/8?"));
    }

    @Test
    public void theUpdateItemAsksUpdateManagerWhichHasNoUpdate() {
        assertNull(clickItem("Update"));
        assertEquals("No need to update!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareItemStartsTheShareIntent() {
        Intent intent = clickItem("Share");
        assertEquals("com.talnero.action.external.SEND_SELF", intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra("package_name"));
        assertEquals("atsdk_" + app.getPackageName(), intent.getStringExtra("portal"));
    }

    @Test
    public void aPromoteItemDownloadsItsApkAndStartsTheInstall() throws Exception {
        assertNull(clickItem("Games"));
        // The system runs the download's service; the finished file goes to the installer.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            StartHost.settle(20);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertArrayEquals(Files.readAllBytes(new File("example/media/game.apk").toPath()),
                app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void anItemsBadgeShowsUntilItIsClicked() {
        tap(MainFloatBall.instance);
        assertEquals(View.VISIBLE, menuItem("More").findViewById(R.id.at_item_badge).getVisibility());
        menuItem("More").performClick();
        assertEquals(View.GONE, menuItem("More").findViewById(R.id.at_item_badge).getVisibility());
        assertEquals(View.VISIBLE, menuItem("Share").findViewById(R.id.at_item_badge).getVisibility());
    }

    @Test
    public void aPromotedAppWithBadJsonIsSkippedWithItsParseFailStat() throws Exception {
        PromoteItem promote = (PromoteItem) MainFloatBall.instance.menu.getItems().get(3);
        assertEquals(1, promote.promoteApps.size());
        assertEquals("g1", promote.promoteApps.get(0).gameId);
        assertEquals("3", events.get("AT_PARSE_FAIL").get("item"));
        assertEquals("101", events.get("AT_PARSE_FAIL").get("code"));
    }

    @Test
    public void thePromoteBallLaunchesAnInstalledAppThenShowsTheNext() {
        PromoteFloatBall ball = PromoteFloatBall.instance;
        assertTrue(ball.isShowing());
        tap(ball);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("linkapp://gamedetail.example/40?portal=atsdk_" + app.getPackageName() + "&game_id=g2", link.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("g3", ball.promoteItem.getCurrentApp().gameId);
    }
}
