package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talnero.beyla.BeylaTracker;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.List;

import adnetworks.StandInAds;
import localserver.ConfigServer;
import localserver.StatsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {
    static final String AD_PORTAL = "\"ad\":{\"version\":\"1\",\"configs\":{\"update_interval\":1800,"
            + "\"omc_app_key\":{\"fyber\":\"app1\"},\"layer_config\":["
            + AdNetworksTest.layer("itl", "itl", "fyberitl:s_itl") + "," + AdNetworksTest.layer("rwd", "rwd", "fyberrwd:s_rwd")
            + "," + AdNetworksTest.layer("1058NMluvg", "itl", "fyberitl:s_citl")
            + "," + AdNetworksTest.layer("1058NMlpig", "rwd", "fyberrwd:s_crwd")
            + "," + AdNetworksTest.layer("1058NMlydq", "banner", "fyberbanner-320x50:s_cb")
            + "," + AdNetworksTest.layer("dry", "rwd", "fyberrwd:s_dry") + "]}}";

    /** Lets the game's time pass until the engine gets its next message, and gives that message. */
    static JSONObject next(int[] seen) throws Exception {
        for (int i = 0; i < 200 && UnityPlayer.messages.size() <= seen[0]; i++) {
            play(50);
        }
        return new JSONObject(UnityPlayer.messages.get(seen[0]++)[2]);
    }

    static void play(long millis) throws InterruptedException {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void unityGameLoadsShowsAndIsToldOfItsInterstitialAndRewardedAds() throws Exception {
        ConfigServer config = StartHost.configServer("{" + AD_PORTAL + "}");
        StatsServer stats = StatsServer.start();
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        System.setProperty(StandInAds.NO_FILL_PROPERTY, "s_dry");
        GameWrapper unity = new GameWrapper("Game");
        Activity game = StartHost.startUnity();
        int[] seen = {UnityPlayer.messages.size()};

        unity.loadInterstitialAd("itl");
        unity.loadInterstitialAdForShow("itl");
        JSONObject loaded = next(seen);
        assertEquals("interstitialAdLoad", loaded.getString("actionType"));
        assertEquals(0, loaded.getInt("loadStatus"));
        assertFalse(loaded.getString("adWrapperId").isEmpty());
        assertTrue(unity.isInterstitialAdReady("itl"));
        unity.showInterstitialAd("itl");
        JSONObject shown = next(seen);
        assertEquals(2, shown.getInt("showStatus"));
        assertEquals("fyberitl", shown.getString("adSourceName"));
        assertTrue(StandInAds.clickShowing());
        assertEquals(3, next(seen).getInt("showStatus"));
        // Shown, so not ready: the check starts the next load.
        assertFalse(unity.isInterstitialAdReady("itl"));
        JSONObject closed = next(seen);
        assertEquals(5, closed.getInt("showStatus"));
        assertFalse(closed.getBoolean("hasRewarded"));
        assertTrue(unity.isInterstitialAdReady("itl"));

        // The wrapper that load hands out is the one shown, once.
        unity.loadInterstitialAdForShow("itl");
        String wrapperId = next(seen).getString("adWrapperId");
        unity.showInterstitialAdByWrapper(wrapperId);
        assertEquals(2, next(seen).getInt("showStatus"));
        unity.showInterstitialAdByWrapper(wrapperId);
        JSONObject again = next(seen);
        assertEquals(1, again.getInt("showStatus"));
        assertEquals(9015, again.getInt("errCode"));
        assertEquals(5, next(seen).getInt("showStatus"));

        unity.preloadRewardedAd("rwd");
        unity.loadRewardedAd("rwd");
        assertEquals(0, next(seen).getInt("loadStatus"));
        assertTrue(unity.isRewardedAdReady("rwd"));
        unity.showRewardedAd("rwd");
        assertEquals(2, next(seen).getInt("showStatus"));
        assertEquals(4, next(seen).getInt("showStatus"));
        JSONObject rewarded = next(seen);
        assertEquals("rewardAdShow", rewarded.getString("actionType"));
        assertEquals(5, rewarded.getInt("showStatus"));
        assertTrue(rewarded.getBoolean("hasRewarded"));

        // A level's start preloads the configured units.
        unity.gameLevelStart("1");
        play(StandInAds.FILL_DELAY_MS);
        assertTrue(unity.isRewardedAdReady("1058NMlpig"));

        unity.loadInterstitialAdForShow("none");
        assertEquals(1003, next(seen).getInt("errCode"));
        unity.loadRewardedAd("dry");
        JSONObject noFill = next(seen);
        assertEquals(1, noFill.getInt("loadStatus"));
        assertEquals(1001, noFill.getInt("errCode"));
        unity.showRewardedAd("dry");
        assertEquals(9015, next(seen).getInt("errCode"));

        List<String> events = StartHost.upload(game, stats);
        assertTrue(events.toString(), events.toString().contains("AD_LoadResult {"));
        assertTrue(events.toString(), events.toString().contains("AD_Show {"));
        assertTrue(events.toString(), events.toString().contains("AD_Click {"));
        config.stop();
        stats.stop();
    }
}
