package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.talnero.ads.sdk.TestModeHelper;
import com.talnero.beyla.BeylaTracker;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.CloudConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import adnetworks.StandInAds;
import localserver.ConfigServer;
import localserver.StatsServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SUnit;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CocosStartTest {
    @Test
    public void cocosGameStartsTheSdkAndItsLevelsAndAdsWork() throws Exception {
        File portals = File.createTempFile("portals", ".json");
        Files.write(portals.toPath(), ("{\"common_config\":{\"version\":\"1\",\"configs\":{\"a\":\"1\"}}," + UnityAdsTest.AD_PORTAL + "}").getBytes(StandardCharsets.UTF_8));
        ConfigServer config = ConfigServer.start(portals);
        StatsServer stats = StatsServer.start();
        System.setProperty(CloudConfigFetcher.CONFIG_URL_KEY, config.getConfigUrl());
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        AppActivity game = controller.get();
        new SUnit().init(game);
        controller.start().resume().visible();
        for (int i = 0; i < 100 && !CloudConfigManager.getInstance().hasConfig("a"); i++) {
            StartHost.settle(50);
        }
        assertTrue(CloudConfigManager.getInstance().hasConfig("a"));
        assertFalse(TestModeHelper.isEnabled());

        SUnit.gameLevelStart("7");
        SUnit.gameLevelEnd("7", false);
        SUnit.showReward();
        StartHost.settle(100);
        assertEquals("window['AdSunit_Call']('reward_show_fail','','')", Cocos2dxJavascriptJavaBridge.scripts.get(0));
        // The level's start preloaded the configured units; then the reward ad loads, is ready and
        // shows to its end, and the interstitial loads.
        UnityAdsTest.play(StandInAds.FILL_DELAY_MS);
        SUnit.loadReward();
        UnityAdsTest.play(StandInAds.FILL_DELAY_MS);
        SUnit.isLoadReward("coin", "x2");
        SUnit.showReward();
        UnityAdsTest.play(StandInAds.SHOW_MILLIS);
        SUnit.loadInterstitial();
        UnityAdsTest.play(StandInAds.FILL_DELAY_MS);
        SUnit.isLoadInterstitial("home");
        assertEquals(Arrays.asList("window['AdSunit_Call']('isLoad_reward','true')",
                "window['AdSunit_Call']('reward_gift_gain','coin','x2')",
                "window['AdSunit_Call']('isLoad_interstitial','true')"),
                Cocos2dxJavascriptJavaBridge.scripts.subList(1, Cocos2dxJavascriptJavaBridge.scripts.size()));
        SUnit.startShowBanner();
        UnityAdsTest.play(StandInAds.FILL_DELAY_MS);
        assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
        SUnit.hideBanner(null);
        UnityAdsTest.play(0);
        assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
        List<String> events = StartHost.upload(game, stats);
        assertTrue(events.toString(), events.contains("game_level_start {\"level\":\"7\"}"));
        assertTrue(events.toString(), events.contains("game_level_end {\"result\":\"fail\",\"duration\":\"0\",\"level\":\"7\"}"));

        // The game may switch the environment after the start.
        GameWrapper.setEnvironment("debug", game);
        assertTrue(TestModeHelper.isEnabled());
        config.stop();
        stats.stop();
    }
}
