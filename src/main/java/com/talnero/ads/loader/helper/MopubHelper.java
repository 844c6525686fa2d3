package com.talnero.ads.loader.helper;

import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.talnero.ads.cloud.CloudConfig;
import com.talnero.common.settings.Logger2;

/**
 * Starts the MoPub SDK once, with the ad unit that the "ad" portal's omc_app_key gives "mopub";
 * the listener hears when it is ready.
 */
public final class MopubHelper {
    private MopubHelper() {
    }

    public static synchronized void initializeRewardedVideo(Context context, SdkInitializationListener listener) {
        if (MoPub.isSdkInitialized()) {
            listener.onInitializationFinished();
            return;
        }
        String adUnitId = CloudConfig.getAppKey("mopub");
        Logger2.info("AD.Helper.Mopub", "initialize ad unit " + adUnitId);
        MoPub.initializeSdk(context, adUnitId, listener);
    }
}
