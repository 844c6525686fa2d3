package com.talnero.ads.loader.helper;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.talnero.common.settings.Logger2;

/**
 * Starts Audience Network once.
 */
public final class FacebookHelper {
    private FacebookHelper() {
    }

    public static synchronized void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            Logger2.info("AD.Helper.Facebook", "initialize");
            AudienceNetworkAds.initialize(context);
        }
    }
}
