package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.talnero.ads.rewardedvideo.factories.RewardActivity;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.buildinfo.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;

import localserver.AdServer;
import localserver.ConfigServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A rewarded house ad: the VAST video from the ad-server stand-in, with the example's ads and media. */
@RunWith(RobolectricTestRunner.class)
public class HouseRewardTest {
    private GameWrapper unity;
    private Activity game;
    private final int[] seen = {0};

    private ActivityController<RewardActivity> show() throws Exception {
        unity.preloadRewardedAd("rwd_house");
        unity.loadRewardedAd("rwd_house");
        assertEquals(0, UnityAdsTest.next(seen).getInt("loadStatus"));
        unity.showRewardedAd("rwd_house");
        UnityAdsTest.play(50);
        ActivityController<RewardActivity> screen = Robolectric.buildActivity(RewardActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup();
        assertEquals(2, UnityAdsTest.next(seen).getInt("showStatus"));
        return screen;
    }

    @Test
    public void aRewardedVideoPlaysToItsEndOrIsClosedEarlyWithoutReward() throws Exception {
        ConfigServer config = StartHost.configServer("{\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":["
                + AdNetworksTest.layer("rwd_house", "rwd", "sharemob:house_rwd") + "]}}}");
        AdServer ads = AdServer.start(new File("example/ads.json"), new File("example/media"));
        System.setProperty(AdshonorRequest.SERVER_URL_KEY, ads.getAdsUrl());
        unity = new GameWrapper("Game");
        game = StartHost.startUnity();
        seen[0] = UnityPlayer.messages.size();

        // Watched to its end: the VAST tracking urls reach the server, the reward, then the close.
        ActivityController<RewardActivity> screen = show();
        assertEquals(4, UnityAdsTest.next(seen).getInt("showStatus"));
        for (int i = 0; i < 50 && ads.getTrackHits().size() < 5; i++) {
            UnityAdsTest.play(50);
        }
        assertEquals(Arrays.asList("start?ad=house_video", "first_quartile?ad=house_video", "midpoint?ad=house_video",
                "third_quartile?ad=house_video", "complete?ad=house_video"), ads.getTrackHits());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        JSONObject closed = UnityAdsTest.next(seen);
        assertEquals(5, closed.getInt("showStatus"));
        assertTrue(closed.getBoolean("hasRewarded"));

        // Closed before its end: the dialog asks, and confirming closes without a reward.
        screen = show();
        UnityAdsTest.play(1000);
        screen.get().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.get().isFinishing());
        dialog.findViewById(R.id.btn_player_close_confirm).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        JSONObject early = UnityAdsTest.next(seen);
        assertEquals(5, early.getInt("showStatus"));
        assertFalse(early.getBoolean("hasRewarded"));
        config.stop();
        ads.stop();
    }
}
