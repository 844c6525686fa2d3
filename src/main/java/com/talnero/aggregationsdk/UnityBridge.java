/*
 * Delivers JSON strings to Unity: every payload goes to the onHandleShareitSdk method of the named
 * GameObject through UnitySendMessage.
 */
package com.talnero.aggregationsdk;

import com.unity3d.player.UnityPlayer;

/**
 * 和Unity交互的类
 *
 */
public class UnityBridge {

    // unity回调的函数名
    public static final String UNITY_CALLBACK_METHOD = "onHandleShareitSdk";

    /**
     * Values of the actionType field in every payload, which Unity uses to tell kinds of event
     * apart.
     */
    public static final String ACTION_LOGIN_SUCCESS = "loginSuccess";
    public static final String ACTION_PAY_RESULT = "payResult";

    public static final String ACTION_INTERSTITIAL_LOAD = "interstitialAdLoad";
    public static final String ACTION_INTERSTITIAL_SHOW = "InterstitialAdShow";
    public static final String ACTION_REWARD_LOAD = "rewardAdLoad";
    public static final String ACTION_REWARD_SHOW = "rewardAdShow";

    public static final String ACTION_SHOW_RATE_FAIL = "showRateFail";

    public static void sendToUnity(String gameObjectName, String jsStr) {
        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_CALLBACK_METHOD, jsStr);
    }
}
