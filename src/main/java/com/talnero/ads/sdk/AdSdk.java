package com.talnero.ads.sdk;

import android.app.Application;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.location.LocationManager;
import com.talnero.ads.log.AdLogger;
import com.talnero.common.settings.Logger2;

/**
 * The ad SDK's entry: init keeps the host's configuration and hands its location provider and
 * logger on; the game-level calls mark where the game is.
 */
public final class AdSdk {
    private static final String TAG = "AD.Sdk";
    private static volatile AdConfiguration configuration;

    private AdSdk() {
    }

    public static void init(Application app, AdConfiguration config) {
        configuration = config;
        LocationManager.setProvider(config.locationProvider);
        AdLogger.setDelegate(config.logger);
        Logger2.info(TAG, "init " + app.getPackageName() + " channel=" + config.channel + " enabled=" + config.enabled);
    }

    public static boolean isInitialized() {
        return configuration != null;
    }

    /** Null before init. */
    public static AdConfiguration getConfiguration() {
        return configuration;
    }

    public static void onGameLevelStart() {
        Logger2.debug(TAG, "game level start");
    }

    public static void onGameLevelEnd() {
        Logger2.debug(TAG, "game level end");
    }

    /** How long after init the host checks storage and the device id, in ms. */
    public static long getInitDelay() {
        return AdConfig.getSdkDelayCheckPermissionTime();
    }
}
