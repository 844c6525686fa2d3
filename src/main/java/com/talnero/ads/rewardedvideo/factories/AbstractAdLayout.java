package com.talnero.ads.rewardedvideo.factories;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talnero.ads.sharemob.ShareAd;

/** A rewarded ad's screen content, which RewardActivity hosts and hands its lifecycle. */
public abstract class AbstractAdLayout {
    protected abstract void onCreate(Bundle savedInstanceState);

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void onRestart();

    protected abstract int getLayoutId();

    protected abstract int getOrientationMode(Activity activity);

    /** False when the ad can't be shown. */
    protected abstract boolean show(Activity activity, ShareAd ad);

    protected abstract void pause();

    protected abstract void resume();

    protected abstract void destroy();

    protected abstract void onConfigurationChanged(Configuration newConfig);

    protected abstract boolean isPlaying();
}
