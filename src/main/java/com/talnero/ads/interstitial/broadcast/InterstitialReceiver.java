/*
 * Turns the four interstitial broadcast actions into calls on an InterstitialListener. A receiver
 * registered through InterstitialBroadcasts.register can then report a failed, shown, dismissed or
 * clicked ad.
 */
package com.talnero.ads.interstitial.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnero.ads.interstitial.InterstitialListener;
import com.talnero.ads.sharemob.AdErrorCodes;

public class InterstitialReceiver extends BroadcastReceiver {
    private final InterstitialListener listener;

    public InterstitialReceiver(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener ignores every broadcast.
        if (listener == null) {
            return;
        }

        // An action other than the four known ones falls through and calls nothing.
        String action = intent.getAction();

        if ("com.talnero.ads.action.interstitial.fail".equals(action)) {
            // The fail broadcast carries no detail, so every failure is reported with this one
            // code.
            listener.onAdFailed(AdErrorCodes.INTERSTITIAL_FAILED);
        }
        else if ("com.talnero.ads.action.interstitial.show".equals(action)) {
            listener.onAdShown();
        }
        else if ("com.talnero.ads.action.interstitial.dismiss".equals(action)) {
            listener.onAdDismissed();
        }
        else if ("com.talnero.ads.action.interstitial.click".equals(action)) {
            listener.onAdClicked();
        }
    }
}
