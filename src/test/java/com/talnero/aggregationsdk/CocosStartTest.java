package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.talnero.ads.sdk.TestModeHelper;
import com.talnero.beyla.BeylaTracker;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.CloudConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import localserver.ConfigServer;
import localserver.StatsServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SUnit;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        new SUnit().init(game);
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
        UnityAdsTest.play(InneractiveAdSpot.FILL_DELAY_MS);
        SUnit.loadReward();
        UnityAdsTest.play(InneractiveAdSpot.FILL_DELAY_MS);
        SUnit.isLoadReward("coin", "x2");
        SUnit.showReward();
        UnityAdsTest.play(InneractiveFullscreenUnitController.SHOW_MILLIS);
        SUnit.loadInterstitial();
        UnityAdsTest.play(InneractiveAdSpot.FILL_DELAY_MS);
        SUnit.isLoadInterstitial("home");
        assertEquals(Arrays.asList("window['AdSunit_Call']('isLoad_reward','true')",
                "window['AdSunit_Call']('reward_gift_gain','coin','x2')",
                "window['AdSunit_Call']('isLoad_interstitial','true')"),
                Cocos2dxJavascriptJavaBridge.scripts.subList(1, Cocos2dxJavascriptJavaBridge.scripts.size()));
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
