/*
 * Bridges a Cocos2d-x JavaScript game to an ad and analytics SDK. Static methods called from the
 * game preload, check and show rewarded, interstitial and banner ads, and forward level start and
 * end events. Results go back as window['AdSunit_Call'](...) script strings, which callJS
 * evaluates on the GL thread. init must run first, because it sets the static activity and
 * instance that the static methods use. The reward type and part are kept on the instance between
 * the readiness check or load and the show callbacks, so the events sent to JS carry them.
 */
package org.cocos2dx.javascript.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.talnero.ads.api.AdActionListener;
import com.talnero.ads.api.AdLoadListener;
import com.talnero.ads.api.AdWrapper;
import com.talnero.ads.api.BannerAds;
import com.talnero.ads.api.InterstitialAds;
import com.talnero.ads.api.RewardedAds;
import com.talnero.ads.config.AdError2;
import com.talnero.aggregationsdk.ShareItAggregation;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SUnit extends SDKClass {
    /**
     * These unit ids are passed to the SDK; each ad type uses the same id for preload, readiness
     * check and show.
     */
    private static final String INTERSTITIAL_UNIT_ID = "1058NMluvg";
    private static final String REWARD_UNIT_ID = "1058NMlpig";
    private static final String BANNER_UNIT_ID = "1058NMlydq";
    private static final String PORTAL_REWARD_BTN = "reward_btn";
    /**
     * Set by init. Static methods dereference it (or app), so calling them before init throws
     * NullPointerException.
     */
    public static SUnit instance = null;
    private static AppActivity app;
    private String interstitialType = "";
    private String rewardType = "";
    /**
     * Set by isLoadReward or showRewardedBadgeView and echoed in the reward_show_fail,
     * reward_gift_gain and reward_gift_close events.
     */
    private String rewardPart = "";
    private String rewardPart2 = "";
    private String rewardPart3 = "";
    /**
     * Cleared by each showReward call; onAdResult sends reward_gift_gain only while this is false.
     */
    private boolean isGainReward = false;

    @Override
    public void init(Context mainContext) {
        // The cast requires the context to be the AppActivity, whose runOnUiThread and
        // runOnGLThread carry every ad call and JS callback.
        app = (AppActivity) mainContext;
        ShareItAggregation.init(mainContext);
        instance = this;
    }


    public static void loadReward() {
        RewardedAds.preload(REWARD_UNIT_ID);
    }

    /**
     * On the UI thread, stores type and part and then asks the SDK whether the rewarded unit is
     * ready for them. It reports the answer as isLoad_reward.
     */
    public static void isLoadReward(final String type, final String part) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.rewardType = type;
                instance.rewardPart = part;
                boolean ready = RewardedAds.isReady(REWARD_UNIT_ID, type, part);
                System.out.println("isLoad Reward ad --  " + type + part + " isReady = " + ready);
                // For example, ready true builds window['AdSunit_Call']('isLoad_reward','true').
                String rewardCmd = "window['AdSunit_Call']" + "('isLoad_reward','" + ready + "')";

                instance.callJS(rewardCmd);

            }
        });
    }

    /**
     * Resets isGainReward before posting, then shows the rewarded unit on the UI thread; the
     * listener turns each outcome into a JS event using the stored type and part.
     */
    public static void showReward() {
        instance.isGainReward = false;
        System.out.println("showReward");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAds.show(REWARD_UNIT_ID, new AdActionListener() {
                    @Override
                    public void onAdClosed(String s, String s1) {

                    }

                    @Override
                    public void onAdFailed(String s, AdError2 adError) {
                        // For example, type video and part shop give
                        // window['AdSunit_Call']('reward_show_fail','video','shop').
                        String rewardCmd = "window['AdSunit_Call']" + "('" + "reward_show_fail"
                                + "'," + "'" + instance.rewardType + "'" + "," + "'" + instance.rewardPart
                                + "'" + ")";
                        System.out.println("onAdShowFailed: " + s + "  " + adError + " cmd = " + rewardCmd);
                        instance.callJS(rewardCmd);

                    }

                    @Override
                    public void onAdShown(String unitId, String adId) {
                        System.out.println("onAdImpression: " + unitId + "  " + adId);

                    }

                    @Override
                    public void onAdClicked(String unitId, String adId) {
                        System.out.println("onAdClicked: " + unitId + "  " + adId);
                    }

                    @Override
                    public void onAdResult(String unitId, String adId, boolean isCompleted) {
                        // A completed view sends reward_gift_gain unless isGainReward is already
                        // set. An incomplete one sends reward_gift_close, so JS learns the view
                        // ended without completion.
                        if (isCompleted) {
                            if (!instance.isGainReward) {

                                String rewardCmd = "window['AdSunit_Call']" + "('" + "reward_gift_gain"
                                        + "'," + "'" + instance.rewardType + "'" + "," + "'" + instance.rewardPart
                                        + "'" + ")";
                                System.out.println("onAdClosed: " + unitId + "  " + adId + " " + isCompleted + " cmd = " + rewardCmd);
                                instance.callJS(rewardCmd);

                            }
                        } else {
                            String rewardCmd = "window['AdSunit_Call']" + "('" + "reward_gift_close"
                                    + "'," + "'" + instance.rewardType + "'" + "," + "'" + instance.rewardPart
                                    + "'" + ")";

                            System.out.println("onAdClosed: " + unitId + "  " + adId + " " + isCompleted + " cmd = " + rewardCmd);
                            instance.callJS(rewardCmd);
                        }
                    }
                });
            }
        });
    }

    public static void loadInterstitial() {
        InterstitialAds.preload(INTERSTITIAL_UNIT_ID);
    }

    /**
     * Stores type, checks interstitial readiness for it on the UI thread, and reports
     * isLoad_interstitial with true or false.
     */
    public static void isLoadInterstitial(final String type) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.interstitialType = type;
                boolean ready = InterstitialAds.isReady(INTERSTITIAL_UNIT_ID, type);
                System.out.println("isLoadInterstitial ad --  " + type + " isReady = " + ready);
                String interstitialCmd = "window['AdSunit_Call']" + "('isLoad_interstitial','" + ready + "')";
                instance.callJS(interstitialCmd);

            }
        });
    }

    /**
     * Shows with a null listener, so no outcome of this show is sent to JS.
     */
    public static void showInterstitial() {
        System.out.println("showInterstitial ad --  ");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAds.show(INTERSTITIAL_UNIT_ID, (AdActionListener) null);
            }
        });
    }

    /**
     * Loads a fresh interstitial and shows the returned wrapper with "home" as soon as it loads;
     * load errors are only logged. Unlike the other show methods, this one does not post to the UI
     * thread itself.
     */
    public static void loadAndShowItl() {
        System.out.println("loadAndShowItl");
        InterstitialAds.load(INTERSTITIAL_UNIT_ID, new AdLoadListener() {
            @Override
            public void onAdLoaded(String s, final AdWrapper ad) {
                System.out.println("load InterstitialAd Succeed, Will show it automatic");
                InterstitialAds.show(ad, "home", null);
            }

            @Override
            public void onAdError(String s, AdError2 adError) {
                System.out.println("load InterstitialAd Succeed, Will show it automatic --- onAdError");

            }
        });
    }

    /**
     * Posts the banner show, anchored at Gravity.BOTTOM, to the UI thread.
     */
    public static void startShowBanner() {
        System.out.println("onStart: " + BANNER_UNIT_ID);

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerAds.show(BANNER_UNIT_ID, Gravity.BOTTOM);
            }
        });
    }

    // hide banner
    public static void hideBanner(View view) {
        // Calls BannerAds.clear() directly on the caller's thread, unlike startShowBanner, which
        // posts to the UI thread.
        BannerAds.clear();
    }

    /**
     * Level events go straight to ShareItAggregation on the caller's thread.
     */
    public static void gameLevelStart(String level) {
        System.out.println("gameLevelStart" + level);
        ShareItAggregation.gameLevelStart(level);
    }

    public static void gameLevelEnd(String level, boolean isSuccess) {
        System.out.println("gameLevelEnd" + level);
        ShareItAggregation.gameLevelEnd(level, isSuccess);

    }

    /**
     * Each overload records type and parts on the shared instance, then starts RewardedAds.load
     * with type and an array of parts, on the caller's thread.
     */
    public static void showRewardedBadgeView(String type, String part, String part2, String part3) {

        instance.rewardPart = part;
        instance.rewardPart2 = part2;
        instance.rewardPart3 = part3;
        instance.rewardType = type;
        System.out.println(" showRewardedBadgeView " + type + part + part2 + part3);

        RewardedAds.load(type, new String[]{part, part2});

    }

    public static void showRewardedBadgeView(String type, String part, String part2) {

        instance.rewardPart = part;
        instance.rewardPart2 = part2;
        instance.rewardType = type;
        System.out.println(" showRewardedBadgeView " + type + part + part2);

        RewardedAds.load(type, new String[]{part, part2});

    }

    /**
     * The single-part form passes a one-element array.
     */
    public static void showRewardedBadgeView(String type, String part) {

        instance.rewardPart = part;
        instance.rewardType = type;
        System.out.println(" showRewardedBadgeView " + type + part);

        RewardedAds.load(type, new String[]{part});

    }


    /**
     * The SDKClass lifecycle callbacks below are empty; the ad SDK is touched only in init and the
     * static methods.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {

    }

    /**
     * Posts the script to the GL thread, where the Cocos2d-x bridge evaluates it. Callbacks
     * arriving on the UI thread therefore never evaluate JS directly.
     */
    public void callJS(final String js) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }


}
