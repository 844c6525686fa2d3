package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.talnero.ads.interstitial.factories.InterstitialActivity;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.ads.video.VastPlayer;
import com.talnero.beyla.BeylaTracker;
import com.talnero.buildinfo.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import localserver.AdServer;
import localserver.StatsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A house interstitial whose ad is a VAST video (creative type 7): VastVideoInterstitial plays it. */
@RunWith(RobolectricTestRunner.class)
public class VastInterstitialTest {
    @Test
    public void aVastVideoInterstitialPlaysAndReportsItsStart() throws Exception {
        StartHost.configServer("{\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":["
                + AdNetworksTest.layer("itl_vast", "itl", "sharemob:house_vitl") + "]}}}");
        StatsServer stats = StatsServer.start();
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, stats.getUploadUrl());
        AdServer ads = AdServer.start(new File("example/ads.json"), new File("example/media"));
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, ads.getAdsUrl());
        GameWrapper unity = new GameWrapper("Game");
        Activity game = StartHost.startUnity();
        int[] seen = {UnityPlayer.messages.size()};

        unity.loadInterstitialAdForShow("itl_vast");
        JSONObject loaded = UnityAdsTest.next(seen);
        assertEquals(0, loaded.getInt("loadStatus"));
        unity.showInterstitialAdByWrapper(loaded.getString("adWrapperId"));
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup();
        assertEquals(2, UnityAdsTest.next(seen).getInt("showStatus"));
        ViewGroup container = screen.get().findViewById(R.id.adContainer);
        assertTrue(container.getChildAt(0) instanceof VastPlayer);

        UnityAdsTest.play(300);
        List<String> events = StartHost.upload(game, stats);
        String start = events.stream().filter(e -> e.startsWith("AD_SharemobVideo ")).findFirst().orElse("none in " + events);
        assertTrue(start, start.contains("\"step\":\"1\"") && start.contains("\"ad_id\":\"house_vast\""));
        screen.pause().stop().destroy();
        ads.stop();
        stats.stop();
    }
}
