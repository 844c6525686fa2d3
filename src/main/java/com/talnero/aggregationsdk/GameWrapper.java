/*
 * Bridges Unity calls to the aggregation SDK: static methods set up the SDK, choose the
 * environment and forward config reads, while instance methods, each bound to one Unity GameObject
 * name, run login, payment, rating, level and event tracking and ad load and show. Results come
 * back through listeners that build a JSON object with an actionType and send it to that
 * GameObject through UnityBridge.sendToUnity. Loads that take a listener store the loaded
 * AdWrapper in wrapperAds under a generated id and report that id, which the show-by-wrapper
 * methods take back. Ad show and promotion-video calls made off the main thread are posted to
 * mainHandler, and readiness checks block the caller until the main thread answers.
 */
package com.talnero.aggregationsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.talnero.ads.api.AdActionListener;
import com.talnero.ads.api.AdLoadListener;
import com.talnero.ads.api.AdWrapper;
import com.talnero.ads.api.BannerAds;
import com.talnero.ads.api.InterstitialAds;
import com.talnero.ads.api.RewardedAds;
import com.talnero.ads.config.AdError2;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.openapi.PermissionsHelper;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayCallback;
import com.talnero.paysdk.pay.entry.SPPayService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class GameWrapper {

    /**
     * Same text as the scenes that checkRewardedAdReady turns into the empty scene.
     */
    private static final String GAME_LEVEL_END_TAG = "game_level_end";

    private static final String LOOP_TAG = "loop";

    //Pay_params
    private static final String payParamsAppid = "";
    private static final String payParamsAppkey = "";
    /**
     * Key in the init2 map whose value is passed to builder.setTag.
     */
    private static final String payParamsChannel = "channel";
    private static final String payParamsCountry = "";

    //Init_params
    private static final String initParamsHostClass = "hostClass";
    private static final String initParamsIsMainProcess = "isMainProcess";
    private static final String initParamsIsEuAgreed = "isEUAgreed";

    //Loginstate
    private static final int LOGINSTATE_NONE = 0;
    private static final int LOGINSTATE_ONE = 1;

    //Loadstate
    private static final int LOADSTATE_ONE = 1;
    private static final int LOADSTATE_TWO = 2;
    private static final int LOADSTATE_THREE = 3;
    private static final int LOADSTATE_FOUR = 4;
    private static final int LOADSTATE_FIVE = 5;

    //Tag
    private static final String LOGTAG = "SHAREitGameWrapper";

    /**
     * What codes for mainHandler; MSG_CHECK_READY is handled instead by the one-off handlers in
     * the ready checks. Each posted message carries a String in obj: a unit id, a wrapper id or a
     * JSON string.
     */
    private static final int MSG_RUN_INTERSTITIALAD = 1;
    private static final int MSG_RUN_INTERSTITIALAD_WRAPPER = 2;
    private static final int MSG_RUN_REWARD_AD = 3;
    private static final int MSG_RUN_REWARD_AD_WRAPPER = 4;
    private static final int MSG_CHECK_READY = 5;
    private static final int MSG_DAU_SHOW = 6;
    private static final int MSG_DAU_HIDE = 7;

    //PromotionVideo
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;

    /**
     * Target GameObject of every payload this instance sends; set only by the one-argument
     * constructor and left null by the other.
     */
    private String gameObjectName;
    /**
     * Carry a ready-check answer from the main thread back to the blocked caller; shared by all
     * checks on this instance.
     */
    private boolean interstitialReady = false;
    private boolean rewardedReady = false;

    /**
     * Maps ids from generateAdWrapperId to the AdWrapper objects handed to the load listeners, so
     * Unity can later show a specific loaded ad by id.
     */
    private  HashMap<String, Object> wrapperAds = new HashMap<>();

    /**
     * Runs posted requests on the main looper in the order they were queued. Returning false lets
     * the Handler go on to its own handleMessage, which does nothing here.
     */
    private  Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN_INTERSTITIALAD:
                    String unitId = (String) msg.obj;
                    InterstitialAds.show(unitId, new AdShowCallback(gameObjectName, UnityBridge.ACTION_INTERSTITIAL_SHOW));
                    break;

                case MSG_RUN_INTERSTITIALAD_WRAPPER:
                    String wrapperId = (String) msg.obj;
                    // The show method checked the id before posting; the entry is read again here,
                    // when the message is handled.
                    AdWrapper ad = (AdWrapper) wrapperAds.get(wrapperId);
                    InterstitialAds.show(ad, new AdShowCallback(gameObjectName, UnityBridge.ACTION_INTERSTITIAL_SHOW));
                    break;

                case MSG_RUN_REWARD_AD:
                    unitId = (String) msg.obj;
                    RewardedAds.show(unitId, new AdShowCallback(gameObjectName, UnityBridge.ACTION_REWARD_SHOW));
                    break;

                case MSG_RUN_REWARD_AD_WRAPPER:
                    wrapperId = (String) msg.obj;
                    ad = (AdWrapper) wrapperAds.get(wrapperId);
                    RewardedAds.show(ad, new AdShowCallback(gameObjectName, UnityBridge.ACTION_REWARD_SHOW));
                    break;

                // Unpacks the JSON built by showVideoDialog; the opt getters give 0, "" or false
                // for missing keys, and a parse failure drops the request with no callback.
                case MSG_DAU_SHOW:
                    try {
                        String param = (String) msg.obj;
                        JSONObject jsStr = new JSONObject(param);
                        int mode = jsStr.optInt("mode");
                        int paramDialog = jsStr.optInt("videoCount");
                        String scene = jsStr.optString("scene");
                        boolean isMute = jsStr.optBoolean("isMute");
                        ShareItAggregation.showPromotionVideo(mode, paramDialog, scene, isMute);
                    } catch (JSONException e) {

                    }
                    break;

                // Posted by hideVideoDialog, which maps to loadPromotionVideo; the empty obj is
                // not read.
                case MSG_DAU_HIDE:
                    ShareItAggregation.loadPromotionVideo();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Shared rate-failure listener: forwards the result code and message to Unity as a
     * showRateFail action.
     */
    private com.sunit.rate.api.RateHelper.OnRateFailListener rateCallback = new com.sunit.rate.api.RateHelper.OnRateFailListener() {
        @Override
        public void onRateFail(int resultCode, String msg) {
            try {
                SdkLogger.debug(LOGTAG, "onShowRateFail gameObjectName=" + gameObjectName);
                JSONObject jsStr = new JSONObject();
                jsStr.put("actionType", UnityBridge.ACTION_SHOW_RATE_FAIL);
                jsStr.put("resultCode", resultCode);
                jsStr.put("msg", msg);
                UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
            } catch (JSONException e) {

            }
        }
    };

    public GameWrapper(){
    }

    public GameWrapper(String gameObjectName) {
        SdkLogger.debug(LOGTAG, "SHAREitGameWrapper" + " gameObjectName=" + gameObjectName);
        this.gameObjectName = gameObjectName;
    }

    /**
     * Builds a ServiceConfig from the string map and hands it to ShareItAggregation.initSdk.
     * Nothing happens for a null context or when the application context is not an Application;
     * each key is optional and an absent key leaves that builder setting as it is.
     */
    public static void init2(Context context, HashMap<String, String> initParams) {
        SdkLogger.debug(LOGTAG, "init(context, HashMap)" + initParams);
        if (context == null) {
            return;
        }
        if (context.getApplicationContext() instanceof Application) {

            ServiceConfig.ConfigBuilder builder = new ServiceConfig.ConfigBuilder();
            if (initParams.containsKey(payParamsChannel)) {
                SdkLogger.debug(LOGTAG, "init channel=" + initParams.get(payParamsChannel));
                builder.setTag(initParams.get(payParamsChannel));
            }

            if (initParams.containsKey("env")) {
                SdkLogger.debug(LOGTAG, "init env=" + initParams.get("env"));
                // Matching ignores case: "test" selects Test, "DEBUG" selects Debug, and any other
                // value, even an empty one, selects Prod.
                if ("Test".equalsIgnoreCase(initParams.get("env"))) {
                    builder.setCallback(Environment2.Test);
                } else if ("debug".equalsIgnoreCase(initParams.get("env"))) {
                    builder.setCallback(Environment2.Debug);
                } else {
                    builder.setCallback(Environment2.Prod);
                }
            }

            if (initParams.containsKey(initParamsHostClass)) {
                SdkLogger.debug(LOGTAG, "init mainHostClass=" + initParams.get(initParamsHostClass));
                String mainHostClass = initParams.get(initParamsHostClass);
                // A class name that cannot be loaded is printed and skipped, and init goes on
                // without a service class.
                try {
                    builder.setServiceClass(Class.forName(mainHostClass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (initParams.containsKey(initParamsIsEuAgreed)) {
                SdkLogger.debug(LOGTAG, "init euAgreed=" + initParams.get(initParamsIsEuAgreed));
                // Only the exact string "1" gives true; "true" or "yes" give false.
                builder.setPersistent("1".equals(initParams.get(initParamsIsEuAgreed)));
            }

            if (initParams.containsKey(initParamsIsMainProcess)) {
                SdkLogger.debug(LOGTAG, "init isMainProcess=" + initParams.get(initParamsIsMainProcess));
                builder.setEnabled("1".equals(initParams.get(initParamsIsMainProcess)));
            }

            SdkLogger.debug(LOGTAG, "call SHAREitAggregation.init");
            ShareItAggregation.initSdk((Application) context.getApplicationContext(), builder.build());
        }
    }

    /**
     * Unlike init2 this match is case-sensitive: only "debug" and "Test" are recognised, so
     * "Debug" or "test" fall through to Prod.
     */
    public static void setEnvironment(String env, Context context) {
        if ("debug".equals(env)) {
            ShareItAggregation.setEnvironment(Environment2.Debug, context);
        } else if ("Test".equals(env)) {
            ShareItAggregation.setEnvironment(Environment2.Test, context);
        } else {
            ShareItAggregation.setEnvironment(Environment2.Prod, context);
        }
    }

    /**
     * Opens the payment activity with the given params and sends one payResult action to Unity.
     * Null or empty orderID, sign and even are sent as empty strings; sign goes under "message"
     * and even under "reference".
     */
    public void startPay(Context context, Map<String, String> params) {
        SdkLogger.debug(LOGTAG, "startPayActivity" + " para=" + (params!=null?params.toString():"null"));
        SPMerchantParam spMerchantParam = new SPMerchantParam.Builder().addParams(params).build();
        SPPayService hpPayService = new SPPayService();
        hpPayService.startPayActivity(context, spMerchantParam, new SPPayCallback() {
            @Override
            public void onResult(int resultCode, String orderID, String sign, String even) {
                try {
                    JSONObject jsStr = new JSONObject();
                    jsStr.put("actionType", UnityBridge.ACTION_PAY_RESULT);
                    jsStr.put("code", resultCode);
                    jsStr.put("orderId", TextUtils.isEmpty(orderID) ? "" : orderID);
                    jsStr.put("message", TextUtils.isEmpty(sign) ? "" : sign);
                    jsStr.put("reference", TextUtils.isEmpty(even) ? "" : even);

                    SdkLogger.debug(LOGTAG, "startPayActivity response=" + jsStr.toString());
                    UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
                } catch (Exception e) {

                }
            }
        });
    }

    public void gameLevelStart(String level) {
        SdkLogger.debug(LOGTAG, "gameLevelStart");
        ShareItAggregation.gameLevelStart(level);
    }

    /**
     * Reports the level as a success through gameLevelEnd.
     */
    @Deprecated
    public void gameLevelEndDefault(String level) {
        gameLevelEnd(level, true);
    }

    public void gameLevelEnd(String level, boolean isSuccess) {
        SdkLogger.debug(LOGTAG, "gameLevelEnd");
        ShareItAggregation.gameLevelEnd(level, isSuccess);
    }

    /**
     * Forwards the event name and params to ShareItAggregation.onEvent2.
     */
    public void logEvent(Context context, String expression, HashMap<String, String> params) {
        SdkLogger.debug(LOGTAG, "onEvent");
        ShareItAggregation.onEvent2(context, expression, params);
    }

    /**
     * Reads the login state straight from GameLoginHelper; nothing is sent to Unity.
     */
    public boolean isLogin2() {
        SdkLogger.debug(LOGTAG, "isLogin");
        return GameLoginHelper.getInstance().isLogin();
    }

    /**
     * Only success reaches Unity: the listener sends loginSuccess with the user id, the name under
     * the key "useName" and the avatar URL.
     */
    public void userLogin(Context context, String userID) {
        SdkLogger.debug(LOGTAG, "userLogin");
        ShareItAggregation.login(context, userID, new GameLoginHelper.OnLoginCompleteListener() {
            @Override
            public void onLoginSuccess(String userId, String userName, String avatarUrl) {
                try {
                    SdkLogger.debug(LOGTAG, "onLoginSuccess gameObjectName=" + gameObjectName);
                    JSONObject jsStr = new JSONObject();
                    jsStr.put("actionType", UnityBridge.ACTION_LOGIN_SUCCESS);
                    jsStr.put("userId", userId);
                    jsStr.put("useName", userName);
                    jsStr.put("avatarUrl", avatarUrl);
                    UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tries the overload with a completion listener first; if that call throws, it retries with
     * the two-argument overload. Failures from either reach Unity through rateCallback, while
     * completion is not reported.
     */
    public void showRateDialog(Context context) {
        try {
            ShareItAggregation.showRate(context, rateCallback, new com.sunit.rate.api.RateHelper.OnRateCompleteListener() {
                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            ShareItAggregation.showRate(context, rateCallback);
        }
    }

    public String getUserId2() {
        SdkLogger.debug(LOGTAG, "getUserId");
        return GameLoginHelper.getInstance().getUserId();
    }

    public boolean logout2() {
        SdkLogger.debug(LOGTAG, "logout");
        return GameLoginHelper.getInstance().logout();
    }

    /**
     * Preloads with no listener, so Unity gets no load callback and no wrapper id;
     * loadInterstitialAdForShow provides both.
     */
    public void loadInterstitialAd(String unitId) {
        SdkLogger.debug(LOGTAG, "loadInterstitialAd" + " unitId=" + unitId);
        InterstitialAds.preload(unitId);
    }

    /**
     * On success sends interstitialAdLoad with loadStatus 0 and a new adWrapperId under which the
     * AdWrapper is stored; on error sends loadStatus 1, plus errCode and errMessage when an error
     * object is given.
     */
    public void loadInterstitialAdForShow(String unitId) {
        SdkLogger.debug(LOGTAG, "loadInterstitialAdForShow" + " unitId=" + unitId);
        InterstitialAds.load(unitId, new AdLoadListener() {
            @Override
            public void onAdLoaded(String unitId, AdWrapper ad) {
                SdkLogger.debug(LOGTAG, "Interstitial onAdLoaded" + " unitId=" + unitId);
                try {
                    JSONObject jsStr = new JSONObject();
                    jsStr.put("actionType", UnityBridge.ACTION_INTERSTITIAL_LOAD);
                    jsStr.put("unitId", unitId);
                    // LOADSTATE_ONE - 1 = 0, the success status; the error path sends 1.
                    jsStr.put("loadStatus", LOADSTATE_ONE - 1);
                    // The same string is put in the payload and used as the wrapperAds key, and
                    // the ad is stored before sending, so the id already resolves when Unity
                    // receives it.
                    Object oWrapperId = "" + generateAdWrapperId();
                    String wrapperId = String.valueOf(oWrapperId);
                    jsStr.put("adWrapperId", "" + wrapperId);
                    wrapperAds.put(wrapperId, ad);
                    UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdError(String unitId, AdError2 error) {
                try {
                    JSONObject jsStr = new JSONObject();
                    jsStr.put("actionType", UnityBridge.ACTION_INTERSTITIAL_LOAD);
                    jsStr.put("unitId", unitId);
                    jsStr.put("loadStatus", 1);
                    if (error != null) {
                        jsStr.put("errCode", error.getCode());
                        jsStr.put("errMessage", error.getMessage());
                    }
                    SdkLogger.debug(LOGTAG, "Interstitial onAdError" + " unitId=" + unitId + " data=" + jsStr.toString());
                    UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * On the main thread shows at once; from any other thread the request is queued on mainHandler
     * and this returns before the ad is shown. Each call gets a fresh AdShowCallback that reports
     * events as InterstitialAdShow.
     */
    public void showInterstitialAd(String unitId) {
        SdkLogger.debug(LOGTAG, "showInterstitialAd");
        if (isMainThread()) {
            InterstitialAds.show(unitId, new AdShowCallback(gameObjectName, UnityBridge.ACTION_INTERSTITIAL_SHOW));
        } else {
            dispatchMessage(MSG_RUN_INTERSTITIALAD, unitId);
        }
    }

    /**
     * An id not in wrapperAds returns at once and nothing is sent to Unity.
     */
    public void showInterstitialAdByWrapper(String wrapperId) {
        SdkLogger.debug(LOGTAG, "showInterstitialAdByWrapper" + " wrapperId=" + wrapperId);
        if (!wrapperAds.containsKey(wrapperId)) {
            return;
        }
        if (isMainThread()) {
            AdWrapper ad = (AdWrapper) wrapperAds.get(wrapperId);
            InterstitialAds.show(ad, new AdShowCallback(gameObjectName, UnityBridge.ACTION_INTERSTITIAL_SHOW));
        } else {
            dispatchMessage(MSG_RUN_INTERSTITIALAD_WRAPPER, wrapperId);
        }
    }

    /**
     * Same check with the empty scene.
     */
    public boolean isInterstitialAdReady(String unitId) {
        return checkInterstitialAdReady(unitId, "");
    }

    /**
     * On the main thread it asks InterstitialAds directly. Elsewhere it builds a one-off Handler
     * on the main looper, posts MSG_CHECK_READY, and blocks on a latch until the main thread has
     * stored the answer in interstitialReady. The main looper must be free to process that
     * message, since the caller waits with no timeout.
     */
    public boolean checkInterstitialAdReady(String unitId, String scene) {
        SdkLogger.debug(LOGTAG, "isInterstitialAdReady");
        if (isMainThread()) {
            return InterstitialAds.isReady(unitId, scene);
        }
        SdkLogger.debug(LOGTAG, "isInterstitialAdReady no main Thread");
        final CountDownLatch latch = new CountDownLatch(1);
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_CHECK_READY) {
                    interstitialReady = InterstitialAds.isReady(unitId, scene);
                    latch.countDown();
                    SdkLogger.debug(LOGTAG, "isInterstitialAdReady change to  main Thread. isInterstitialAdReady=" + interstitialReady);
                    return true;
                }
                return false;
            }
        });
        handler.sendEmptyMessage(MSG_CHECK_READY);
        // An interrupt ends the wait and returns whatever interstitialReady holds at that moment.
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return interstitialReady;
    }

    /**
     * Preloads with no listener, so nothing is sent to Unity.
     */
    public void preloadRewardedAd(String unitId) {
        SdkLogger.debug(LOGTAG, "loadRewardedAd");
        RewardedAds.preload(unitId);
    }

    /**
     * Same reporting as loadInterstitialAdForShow but with the rewardAdLoad action; the stored
     * AdWrapper serves showRewardedAdByWrapper.
     */
    public void loadRewardedAd(String unitId) {
        SdkLogger.debug(LOGTAG, "loadRewardedAd");
        RewardedAds.load(unitId, new AdLoadListener() {
            @Override
            public void onAdLoaded(String unitId, AdWrapper ad) {
                SdkLogger.debug(LOGTAG, "Rewarded onAdLoaded");
                try {
                    JSONObject jsStr = new JSONObject();
                    jsStr.put("actionType", UnityBridge.ACTION_REWARD_LOAD);
                    jsStr.put("unitId", unitId);
                    jsStr.put("loadStatus", LOADSTATE_ONE - 1);     //0
                    String wrapperId = "" + generateAdWrapperId();
                    jsStr.put("adWrapperId", wrapperId);
                    wrapperAds.put(wrapperId, ad);

                    UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdError(String unitId, AdError2 error) {
                try {
                    JSONObject jsStr = new JSONObject();
                    jsStr.put("actionType", UnityBridge.ACTION_REWARD_LOAD);
                    jsStr.put("unitId", unitId);
                    jsStr.put("loadStatus", 1);
                    if (error != null) {
                        jsStr.put("errCode", error.getCode());
                        jsStr.put("errMessage", error.getMessage());
                    }
                    SdkLogger.debug(LOGTAG, "Rewarded onAdError" + " data=" + jsStr.toString());
                    UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Main-thread rule as in showInterstitialAd; events are reported as rewardAdShow.
     */
    public void showRewardedAd(String unitId) {
        SdkLogger.debug(LOGTAG, "showRewardedAd");
        if (isMainThread()) {
            RewardedAds.show(unitId, new AdShowCallback(gameObjectName, UnityBridge.ACTION_REWARD_SHOW));
        } else {
            dispatchMessage(MSG_RUN_REWARD_AD, unitId);
        }
    }

    /**
     * Unknown ids return with no callback. The ad fetched here is used only on the main-thread
     * path; the posted message looks it up again when handled.
     */
    public void showRewardedAdByWrapper(String wrapperId) {
        SdkLogger.debug(LOGTAG, "showRewardedAdByWrapper");
        if (!wrapperAds.containsKey(wrapperId)) {
            return;
        }
        AdWrapper ad = (AdWrapper) wrapperAds.get(wrapperId);
        if (isMainThread()) {
            RewardedAds.show(ad, new AdShowCallback(gameObjectName, UnityBridge.ACTION_REWARD_SHOW));
        } else {
            dispatchMessage(MSG_RUN_REWARD_AD_WRAPPER, wrapperId);
        }
    }

    /**
     * Chain of defaults: isRewardedAdReady(u) calls isRewardedAdReadyForScene(u, ""), which calls
     * checkRewardedAdReady(u, "", "").
     */
    public boolean isRewardedAdReady(String unitId) {
        return isRewardedAdReadyForScene(unitId, "");
    }

    public boolean isRewardedAdReadyForScene(String unitId, String scene) {
        return checkRewardedAdReady(unitId, scene, "");
    }

    public boolean checkRewardedAdReady(String unitId, String scene, String extra) {
        SdkLogger.debug(LOGTAG, "isRewardedAdReady");
        // The scenes "game_level_end" and "loop" are checked as the empty scene; e.g. scene "loop"
        // reaches RewardedAds.isReady as "".
        if ("game_level_end".equals(scene)) {
            scene = "";
        }
        if ("loop".equals(scene)) {
            scene = "";
        }

        if (isMainThread()) {
            return RewardedAds.isReady(unitId, scene, extra);
        }
        SdkLogger.debug(LOGTAG, "rewarded doesn't run on main thread");
        final CountDownLatch latch = new CountDownLatch(1);
        // scene is reassigned above, so the anonymous handler needs this effectively final copy to
        // capture it.
        final String finalScene = scene;
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_CHECK_READY) {
                    SdkLogger.debug(LOGTAG, "rewarded run on mainThread ");
                    rewardedReady = RewardedAds.isReady(unitId, finalScene, extra);
                    SdkLogger.debug(LOGTAG, "isRewardedAdReady change to  main Thread. isRewardedAdReady=" + rewardedReady);
                    latch.countDown();
                    return true;
                }
                return false;
            }
        });
        handler.sendEmptyMessage(MSG_CHECK_READY);
        try {
            latch.await();
        } catch (InterruptedException e) {
             e.printStackTrace();
        }
        return rewardedReady;
    }

    /**
     * Loads by unit id with an empty string array and no listener, so no load result is sent to
     * Unity.
     */
    public void loadRewardedAdSimple(String unitId) {
        loadRewardedAdWithParams(unitId, "");
    }

    public void loadRewardedAdWithParams(String unitId, String scene) {
        RewardedAds.load(unitId, new String[]{});
    }

    public void removeBanner(String unitId) {
        BannerAds.remove(unitId);
    }

    /**
     * Passes position straight to BannerAds without mapping it to a gravity.
     */
    public void showBannerAt(String unitId, int position) {
        BannerAds.show(unitId, position);
    }

    /**
     * position 1 gives Gravity.TOP and 2 gives Gravity.BOTTOM; any other value, e.g. 0 or 3, keeps
     * the TOP default.
     */
    public void showBanner(String unitId, Activity activity, int position) {
        int gravity = Gravity.TOP;
        switch (position) {
            case 1:
                gravity = Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.BOTTOM;
                break;
            default:
                break;
        }
        BannerAds.show(unitId, activity, gravity);
    }

    public void showBannerInView(String unitId, ViewGroup container) {
        BannerAds.show(unitId, container);
    }

    public void clearBanners() {
        BannerAds.clear();
    }

    /**
     * Wraps the code and String payload in a Message and queues it on mainHandler, which runs it
     * later on the main thread.
     */
    private void dispatchMessage(int what, String data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        mainHandler.sendMessage(msg);
    }

    /**
     * Joins the milliseconds since boot with the first int of a Random seeded by those same
     * milliseconds, so the id depends only on that millisecond. E.g. at 123456 ms, if nextInt()
     * gave -42, the id would be "123456-42"; negative ints put a minus sign in the middle.
     */
    public static String generateAdWrapperId() {
        long nowMillis = SystemClock.elapsedRealtime();
        Object stamp = "" + nowMillis;
        Random rnd = new Random(nowMillis);
        int random = rnd.nextInt();
        Object id = "" + random;
        return (String) stamp + id;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Reads the asset named default_layer and joins its lines with no separator, so "a\nb" becomes
     * "ab". If opening or reading fails the trace is printed and whatever was read so far,
     * possibly "", is returned.
     */
    public static String readAssetLayer(Context context) {
        BufferedReader br;
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            String fileName = "default_layer";
            br = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String str;
            while((str = br.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Logs through Logger2 directly rather than SdkLogger, then asks PermissionsHelper to check
     * storage permissions for the activity.
     */
    public static void checkSdCardPermission3(Activity activity) {
        com.talnero.common.settings.Logger2.debug(LOGTAG, "#checkSdCardPermission()");
        PermissionsHelper.checkStoragePermissions(activity);
    }

    /**
     * Does not read the default_layer asset; returns ShareItAggregation.getCountryCode.
     */
    public static String getDefaultLayer(Context context) {
        return ShareItAggregation.getCountryCode(context);
    }

    /**
     * These four static methods each forward to one ShareItAggregation call with a different name:
     * resetCache to createCharacterStart, setGameSecret to createCharacterEnd with the secret,
     * releaseSdk to gameGuideStart, and setGameConfig to gameGuideEnd with the channel id.
     */
    public static void resetCache(Context context) {
        ShareItAggregation.createCharacterStart(context);
    }

    public static void setGameSecret(Context context, String gameSecret) {
        ShareItAggregation.createCharacterEnd(context, gameSecret);
    }

    public static void releaseSdk(Context context) {
        ShareItAggregation.gameGuideStart(context);
    }

    public static void setGameConfig(Context context, String channelId) {
        ShareItAggregation.gameGuideEnd(context, channelId);
    }

    /**
     * Returns whether the key exists in cloud config, not a stored boolean;
     * getConfigBooleanWithDefault returns the value.
     */
    public static boolean getConfigBoolean(String key, boolean isCloudKey) {
        return ConfigHelper.hasConfig(key, isCloudKey);
    }

    public static String getConfigString(String key, String value, boolean isCloudKey) {
        return ConfigHelper.getStringConfig(key, value, isCloudKey);
    }

    public static int getConfigInt(String key, int value, boolean isCloudKey) {
        return ConfigHelper.getIntConfig(key, value, isCloudKey);
    }

    public static long getConfigLong(String key, long value, boolean isCloudKey) {
        return ConfigHelper.getLongConfig(key, value, isCloudKey);
    }

    public static boolean getConfigBooleanWithDefault(String key, boolean value, boolean isCloudKey) {
        return ConfigHelper.getBooleanConfig(key, value, isCloudKey);
    }

    /**
     * Returns ShareItAggregation.isPromotionVideoReady for the key.
     */
    public static boolean isFeatureEnabled(String key) {
        return ShareItAggregation.isPromotionVideoReady(key);
    }

    /**
     * Off the main thread the four arguments are packed into JSON and posted as MSG_DAU_SHOW,
     * where mainHandler reads them back by the same keys, so the key names here and there must
     * match.
     */
    public void showVideoDialog(int mode, int videoCount, String scene, boolean isMute) {
        SdkLogger.debug(LOGTAG, "showVideoDialog");
        if (isMainThread()) {
            ShareItAggregation.showPromotionVideo(mode, videoCount, scene, isMute);
        } else {
            try {
                JSONObject jsStr = new JSONObject();
                jsStr.put("mode", mode);
                jsStr.put("videoCount", videoCount);
                jsStr.put("scene", scene);
                jsStr.put("isMute", isMute);
                dispatchMessage(MSG_DAU_SHOW, jsStr.toString());
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Calls ShareItAggregation.loadPromotionVideo, on the main thread directly or through
     * MSG_DAU_HIDE.
     */
    public void hideVideoDialog() {
        SdkLogger.debug(LOGTAG, "hideVideoDialog");
        if (isMainThread()) {
            ShareItAggregation.loadPromotionVideo();
        } else {
            dispatchMessage(MSG_DAU_HIDE, "");
        }
    }

    /**
     * Turns ad show events into Unity messages. It keeps the GameObject name given at
     * construction, and actionType tells Unity whether the events are interstitial or rewarded.
     * showStatus is 1 on failure, 2 when shown, 3 on click, 4 on close and 5 on the result.
     */
    private static class AdShowCallback implements AdActionListener {
        private String gameObjectName;
        private String actionType;

        public AdShowCallback(String gameObjectName, String actionType) {
            this.gameObjectName = gameObjectName;
            this.actionType = actionType;
        }

        @Override
        public void onAdShown(String unitId, String adSourceName) {
            SdkLogger.debug(LOGTAG, "actionType=" + actionType + " adSourceName=" + adSourceName);
            try {
                JSONObject jsStr = new JSONObject();
                jsStr.put("actionType", actionType);
                jsStr.put("unitId", unitId);
                jsStr.put("showStatus", 2);             //展示成功
                jsStr.put("adSourceName", adSourceName);
                UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdFailed(String unitId, AdError2 error) {
            SdkLogger.debug(LOGTAG, "actionType=" + actionType + " onAdShowFailed");
            try {
                JSONObject jsStr = new JSONObject();
                jsStr.put("actionType", actionType);
                jsStr.put("unitId", unitId);
                jsStr.put("showStatus", 1);
                if (error != null) {
                    jsStr.put("errCode", error.getCode());
                    jsStr.put("errMessage", error.getMessage());
                }
                UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClosed(String unitId, String adSourceName) {
            SdkLogger.debug(LOGTAG, "actionType=" + actionType + " adSourceName=" + adSourceName);
            try {
                JSONObject jsStr = new JSONObject();
                jsStr.put("actionType", actionType);
                jsStr.put("unitId", unitId);
                jsStr.put("showStatus", 4);
                jsStr.put("adSourceName", adSourceName);
                UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdResult(String unitId, String adSourceName, boolean isReward) {
            SdkLogger.debug(LOGTAG, "actionType=" + actionType + " adSourceName=" + adSourceName + " hasRewarded=" + isReward);
            try {
                JSONObject jsStr = new JSONObject();
                jsStr.put("actionType", actionType);
                jsStr.put("unitId", unitId);
                jsStr.put("showStatus", 5);
                jsStr.put("adSourceName", adSourceName);
                jsStr.put("hasRewarded", isReward);
                UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClicked(String unitId, String adSourceName) {
            SdkLogger.debug(LOGTAG, "actionType=" + actionType + " adSourceName=" + adSourceName);
            try {
                JSONObject jsStr = new JSONObject();
                jsStr.put("actionType", actionType);
                jsStr.put("unitId", unitId);
                jsStr.put("showStatus", 3);
                jsStr.put("adSourceName", adSourceName);
                UnityBridge.sendToUnity(gameObjectName, jsStr.toString());
            } catch (Exception e) {

            }
        }
    }
}
