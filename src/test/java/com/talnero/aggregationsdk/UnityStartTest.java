package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talnero.ads.sdk.TestModeHelper;
import com.talnero.beyla.BeylaTracker;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.CloudConfigManager;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import localserver.ConfigServer;
import localserver.LoginServer;
import localserver.StatsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityStartTest {
    static JSONObject lastUnityMessage() throws Exception {
        return new JSONObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
    }

    @Test
    public void unityGameStartsTheSdkAndItsFirstCallsWork() throws Exception {
        File portals = File.createTempFile("portals", ".json");
        Files.write(portals.toPath(), ("{\"common_config\":{\"version\":\"1\",\"configs\":"
                + "{\"welcome\":\"hi\",\"max_level\":30,\"bonus\":true}}}").getBytes(StandardCharsets.UTF_8));
        ConfigServer config = ConfigServer.start(portals);
        StatsServer stats = StatsServer.start();
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        LoginServer login = LoginServer.start().addAccount("p1", "Player One", "http://a/p1.png");
        System.setProperty(CloudConfigFetcher.CONFIG_URL_KEY, config.getConfigUrl());
        System.setProperty(GameLoginHelper.LOGIN_URL_KEY, login.getLoginUrl());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        GameWrapper unity = new GameWrapper("GameManager");
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", "store-a");
        params.put("env", "Test");
        GameWrapper.init2(game, params);
        for (int i = 0; i < 100 && !CloudConfigManager.getInstance().hasConfig("welcome"); i++) {
            StartHost.settle(50);
        }
        assertTrue(TestModeHelper.isEnabled());
        assertEquals("hi", GameWrapper.getConfigString("welcome", "", false));
        assertEquals(30, GameWrapper.getConfigInt("max_level", 0, false));
        assertTrue(GameWrapper.getConfigBooleanWithDefault("bonus", false, false));
        assertEquals("store-a", config.getRequests().get(0).getString("release_channel"));

        assertFalse(unity.isLogin2());
        unity.userLogin(game, "p1");
        for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
            StartHost.settle(50);
        }
        JSONObject loginSuccess = lastUnityMessage();
        assertEquals("loginSuccess", loginSuccess.getString("actionType"));
        assertEquals("p1", loginSuccess.getString("userId"));
        assertEquals("Player One", loginSuccess.getString("useName"));
        assertEquals("http://a/p1.png", loginSuccess.getString("avatarUrl"));
        assertTrue(unity.isLogin2());
        assertEquals("p1", unity.getUserId2());
        assertTrue(unity.logout2());
        assertFalse(unity.isLogin2());
        assertEquals("", unity.getUserId2());

        unity.showRateDialog(game);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        unity.showRateDialog(game.getApplicationContext());
        assertEquals("showRateFail", lastUnityMessage().getString("actionType"));

        assertEquals("US", GameWrapper.getDefaultLayer(game));
        GameWrapper.checkSdCardPermission3(game);
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(game).getLastRequestedPermission().requestedPermissions[1]);

        // Adjust's key is in the manifest.
        assertEquals("started for app token exampleadjust in production", ShadowLog.getLogsForTag("Adjust").get(0).msg);
        unity.gameLevelStart("2");
        HashMap<String, String> shop = new HashMap<>();
        shop.put("item", "sword");
        unity.logEvent(game, "shop_buy", shop);
        List<String> events = StartHost.upload(game, stats);
        assertTrue(events.toString(), events.contains("game_level_start {\"level\":\"2\"}"));
        assertTrue(events.toString(), events.contains("shop_buy {\"item\":\"sword\"}"));
        config.stop();
        login.stop();
        stats.stop();
    }
}
