package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnero.ads.interstitial.factories.InterstitialActivity;
import com.talnero.ads.sharemob.adshonor.AdvanceCacheManager;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.buildinfo.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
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

/**
 * House ads ("sharemob" sources) from the ad-server stand-in, with the example's ads and media: the
 * advance preload of the config, then an interstitial unit.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    private static final String AD_PORTAL = "\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":["
            + AdNetworksTest.layer("itl_house", "itl", "sharemob:house_itl") + ","
            + AdNetworksTest.layer("itl_empty", "itl", "sharemob:house_none") + "],"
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

        house.findViewById(R.id.fl_foreground).performClick();
        assertEquals(3, UnityAdsTest.next(seen).getInt("showStatus"));
        Intent landing = shadowOf(game.getApplication()).getNextStartedActivity();
        assertNotNull(landing);
        assertTrue(landing.getDataString().endsWith("/media/landing_a"));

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
}
