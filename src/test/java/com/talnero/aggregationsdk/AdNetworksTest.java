package com.talnero.aggregationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.ima.ImaAdView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.CloudConfigManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import adnetworks.BannerView;
import adnetworks.StandInAds;
import localserver.ConfigServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    private static final String LAYERS = "{\"ad\":{\"version\":\"1\",\"configs\":{\"update_interval\":1800,"
            + "\"omc_app_key\":{\"ironsource\":\"k\",\"mopub\":\"u\",\"unityads\":\"g\"},\"layer_config\":["
            + layer("banner_fyber", "banner", "fyberbanner-320x50:s_b1") + "," + layer("banner_is", "banner", "ironsourcebanner-320x50:s_b2")
            + "," + layer("banner_fb", "banner", "fbbanner-320x50:s_b3") + "," + layer("banner_unity", "banner", "unityadsbanner-320x50:s_b4")
            + "," + layer("itl_is", "itl", "ironsourceitl:s_i1") + "," + layer("rwd_is", "rwd", "ironsourcerwd:s_r1")
            + "," + layer("rwd_fb", "rwd", "fbrwd:s_r2") + "," + layer("rwd_mopub", "rwd", "mopubrwd:s_r3")
            + "," + layer("rwd_two", "rwd", "fyberrwd:s_dry", "fbrwd:s_r4") + "," + layer("rwd_fyber", "rwd", "fyberrwd:s_r5")
            + "," + layer("itl_is2", "itl", "ironsourceitl:s_i2") + "," + layer("rwd_is2", "rwd", "ironsourcerwd:s_r6") + "]}}}";

    /** A layer_config entry: the unit, its ad type and its "prefix:placement" sources in order. */
    public static String layer(String unit, String type, String... sources) {
        StringBuilder json = new StringBuilder("{\"pos_id\":\"" + unit + "\",\"ad_type\":\"" + type + "\",\"sources\":[");
        for (String source : sources) {
            String[] s = source.split(":");
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"prefix\":\"").append(s[0]).append("\",\"placement_id\":\"").append(s[1]).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** "text@where" of each banner under the group: top or bottom of the activity, or its container. */
    private static List<String> banners(ViewGroup group, String where, List<String> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String at = where;
            if (group.getId() == android.R.id.content && child.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
                at = gravity == Gravity.TOP ? "top" : gravity == Gravity.BOTTOM ? "bottom" : "container";
            }
            if (child instanceof BannerView) {
                found.add(((BannerView) child).getText() + "@" + at);
            } else if (child instanceof ViewGroup) {
                banners((ViewGroup) child, at, found);
            }
        }
        return found;
    }

    private static List<String> banners(Activity game) {
        List<String> found = banners((ViewGroup) game.findViewById(android.R.id.content), "content", new ArrayList<String>());
        Collections.sort(found);
        return found;
    }

    @Test
    public void bannersNetworksAndTheVideoAdViewServeTheGame() throws Exception {
        File portals = File.createTempFile("portals", ".json");
        Files.write(portals.toPath(), LAYERS.getBytes(StandardCharsets.UTF_8));
        ConfigServer config = ConfigServer.start(portals);
        System.setProperty(CloudConfigFetcher.CONFIG_URL_KEY, config.getConfigUrl());
        System.setProperty(StandInAds.NO_FILL_PROPERTY, "s_dry,s_b4");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity game = controller.get();
        GameWrapper unity = new GameWrapper("Game");
        GameWrapper.init2(game, new HashMap<String, String>());
        controller.start().resume().visible();
        for (int i = 0; i < 100 && !CloudConfigManager.getInstance().hasConfig("layer_config"); i++) {
            StartHost.settle(50);
        }
        int[] seen = {UnityPlayer.messages.size()};

        unity.showBanner("banner_fyber", game, 2);
        unity.showBanner("banner_is", game, 1);
        FrameLayout container = new FrameLayout(game);
        game.addContentView(container, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        unity.showBannerInView("banner_fb", container);
        unity.showBannerAt("banner_unity", Gravity.TOP);
        UnityAdsTest.play(StandInAds.FILL_DELAY_MS);
        for (int i = 0; i < 40 && banners(game).size() < 3; i++) {
            UnityAdsTest.play(50);
        }
        assertEquals("[Audience Network ad@container, Fyber ad@bottom, IronSource ad@top]", banners(game).toString());
        assertTrue(ShadowLog.getLogsForTag("SU.AD.Banner").get(0).msg.contains("banner banner_unity failed"));
        unity.removeBanner("banner_is");
        UnityAdsTest.play(0);
        assertEquals("[Audience Network ad@container, Fyber ad@bottom]", banners(game).toString());
        unity.clearBanners();
        UnityAdsTest.play(0);
        assertEquals("[]", banners(game).toString());

        // Each network's full-screen ads reach the game as the mediation's do; a layer whose first
        // source has no fill is served by the next.
        String[][] units = {{"itl_is", "ironsourceitl"}, {"rwd_is", "ironsourcerwd"}, {"rwd_fb", "fbrwd"}, {"rwd_mopub", "mopubrwd"}, {"rwd_two", "fbrwd"}};
        for (String[] unit : units) {
            boolean rewarded = unit[0].startsWith("rwd");
            if (rewarded) {
                unity.loadRewardedAd(unit[0]);
            } else {
                unity.loadInterstitialAdForShow(unit[0]);
            }
            String wrapperId = UnityAdsTest.next(seen).getString("adWrapperId");
            if (rewarded) {
                unity.showRewardedAdByWrapper(wrapperId);
            } else {
                unity.showInterstitialAdByWrapper(wrapperId);
            }
            JSONObject shown = UnityAdsTest.next(seen);
            assertEquals(unit[0], 2, shown.getInt("showStatus"));
            assertEquals(unit[1], shown.getString("adSourceName"));
            if (rewarded) {
                assertEquals(unit[0], 4, UnityAdsTest.next(seen).getInt("showStatus"));
            }
            JSONObject closed = UnityAdsTest.next(seen);
            assertEquals(unit[0], 5, closed.getInt("showStatus"));
            assertEquals(unit[0], rewarded, closed.getBoolean("hasRewarded"));
        }
        // The placement's next load may start while its video plays: the reward is still the game's.
        unity.loadRewardedAd("rwd_fyber");
        unity.showRewardedAdByWrapper(UnityAdsTest.next(seen).getString("adWrapperId"));
        assertEquals(2, UnityAdsTest.next(seen).getInt("showStatus"));
        unity.preloadRewardedAd("rwd_fyber");
        assertEquals(4, UnityAdsTest.next(seen).getInt("showStatus"));
        assertTrue(UnityAdsTest.next(seen).getBoolean("hasRewarded"));

        final List<String> heard = new ArrayList<>();
        ImaAdView video = new ImaAdView(game);
        game.addContentView(video, new FrameLayout.LayoutParams(-1, -1));
        video.setAdListener(new ImaAdView.AdListener2() {
            public void onAdBufferDone() {
                heard.add("bufferDone");
            }

            public void onAdError2(AdErrorEvent event) {
                heard.add("error");
            }

            public void onAdStarted() {
                heard.add("started");
            }

            public void onContentResumed() {
                heard.add("ended");
            }

            public void onAdClicked() {
                heard.add("clicked");
            }

            public void onAdSkipped() {
                heard.add("skipped");
            }
        });
        video.loadAd2("https://ads.example/vast?sz=640x480");
        UnityAdsTest.play(AdsManager.PROGRESS_MILLIS * 2);
        assertEquals("[started, bufferDone]", heard.toString());
        assertTrue(video.getIsAdDisplayed());
        // The view holds the ad after its buffering; it plays on when the game comes back, and
        // pauses with it.
        controller.pause().resume();
        UnityAdsTest.play(AdsManager.PROGRESS_MILLIS * 2);
        controller.pause();
        UnityAdsTest.play(AdsManager.AD_MILLIS);
        assertEquals("[started, bufferDone]", heard.toString());
        controller.resume();
        UnityAdsTest.play(AdsManager.AD_MILLIS);
        assertEquals("[started, bufferDone, ended]", heard.toString());
        // The SDK started again builds new loaders: IronSource's loads still come back to the game.
        GameWrapper.init2(game, new HashMap<String, String>());
        unity.loadInterstitialAdForShow("itl_is2");
        assertEquals(0, UnityAdsTest.next(seen).getInt("loadStatus"));
        unity.loadRewardedAd("rwd_is2");
        assertEquals(0, UnityAdsTest.next(seen).getInt("loadStatus"));
        config.stop();
    }
}
