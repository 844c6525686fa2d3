package com.talnero.ads.loader.helper;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.talnero.ads.cloud.CloudConfig;
import com.talnero.common.settings.Logger2;

/**
 * Starts the Fyber SDK once, with the app id that the "ad" portal's omc_app_key gives "fyber".
 */
public final class FyberHelper {
    private static boolean initialized;

    private FyberHelper() {
    }

    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        String appId = CloudConfig.getAppKey("fyber");
        Logger2.info("AD.Helper.Fyber", "initialize app id " + appId);
        InneractiveAdManager.initialize(context, appId);
        initialized = true;
    }
}
