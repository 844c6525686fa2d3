package com.talnero.ads.loader.helper;

import com.ironsource.mediationsdk.IronSource;
import com.talnero.ads.cloud.CloudConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.common.settings.Logger2;

import extension.ad.layer.SdkState;

/**
 * Starts the IronSource SDK once, with the app key that the "ad" portal's omc_app_key gives
 * "ironsource", and turns its errors into the SDK's.
 */
public final class IronSourceHelper {
    private static final int IS_NO_FILL = 509;
    private static boolean initialized;

    private IronSourceHelper() {
    }

    public static synchronized void initializeIronSource() {
        if (initialized) {
            return;
        }
        String appKey = CloudConfig.getAppKey("ironsource");
        Logger2.info("AD.Helper.IronSource", "initialize app key " + appKey);
        IronSource.init(SdkState.getContext(), appKey);
        initialized = true;
    }

    /** No fill is 1001; any other error is 1 with its text. */
    public static AdError2 parseISError(com.ironsource.mediationsdk.d.b_2 error) {
        if (error == null) {
            return new AdError2(1);
        }
        return new AdError2(error.getErrorCode() == IS_NO_FILL ? AdError2.NO_FILL : 1, error.toString());
    }
}
