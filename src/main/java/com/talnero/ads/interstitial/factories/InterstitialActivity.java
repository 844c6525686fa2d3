package com.talnero.ads.interstitial.factories;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talnero.ads.interstitial.broadcast.InterstitialBroadcasts;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.ShareAd;
import com.talnero.common.util.Registry;

/**
 * Shows an interstitial house ad full screen with the factory of its creative type; the close
 * button comes after a countdown. Its broadcasts tell the ad's loader what happened.
 */
public class InterstitialActivity extends Activity {
    /** Seconds before the ad can be closed. */
    private static final int COUNTDOWN = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseInterstitialFactory factory;
    private int remaining = COUNTDOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object ad = Registry.remove(getIntent().getStringExtra(ShareAd.EXTRA_AD));
        factory = ad instanceof NativeAd2 ? InterstitialFactories.getFactory(((NativeAd2) ad).getCreativeType()) : null;
        if (factory == null) {
            fail();
            return;
        }
        setContentView(factory.getLayoutId());
        if (!factory.bindAd(this, (ShareAd) ad)) {
            fail();
            return;
        }
        factory.showCountdown(String.valueOf(remaining));
        handler.postDelayed(this::tick, 1000);
    }

    private void tick() {
        if (--remaining > 0) {
            factory.updateCountdown(String.valueOf(remaining));
            handler.postDelayed(this::tick, 1000);
        } else {
            factory.bindClose(this);
        }
    }

    private void fail() {
        InterstitialBroadcasts.send(this, "com.talnero.ads.action.interstitial.fail");
        factory = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (factory != null) {
            factory.onDismissed();
            InterstitialBroadcasts.send(this, "com.talnero.ads.action.interstitial.dismiss");
        }
        super.onDestroy();
    }
}
