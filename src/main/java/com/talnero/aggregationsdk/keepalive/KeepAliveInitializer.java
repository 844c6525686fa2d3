/*
 * Builds a KeepLiveConfig with a fixed business key and fixed feature toggles, hands it to
 * KeepingLiveManager.init, and then logs the account_type and content_authority string resources.
 */
package com.talnero.aggregationsdk.keepalive;

import android.app.Application;

import com.talnero.aggregationsdk.R;
import com.talnero.aggregationsdk.SdkLogger;
import com.talnero.longevity.KeepLiveConfig;
import com.talnero.longevity.KeepingLiveManager;

public class KeepAliveInitializer {
    private static final String TAG = "KA.init";

    public static void init(Application context) {
        KeepLiveConfig config = new KeepLiveConfig();
        config.setBusinessKey("SUnit");

        config.setInnerWorkerToggle(true);
        config.setIsWakeUpHost(true);
        config.setIsWakeActivity(false);
        config.setSyncAccountToggle(true);
        config.setLeoricToggle(false);
        config.setOnePointToggle(false);
        config.setSilentMusicToggle(false);

        KeepingLiveManager.init(context, config);

        logInitParams(context);
    }

    /**
     * Only writes a debug log; a missing resource or any other exception is logged as text rather
     * than thrown, so a failure here does not escape init.
     */
    private static void logInitParams(Application context) {
        try {
            String accountType = context.getResources().getString(R.string.account_type);
            String authorities = context.getResources().getString(R.string.content_authority);
            SdkLogger.debug(TAG, "#init account_type = " + accountType + ", content_authority = " + authorities);
        } catch (Exception e) {
            SdkLogger.debug(TAG, e.toString());
        }
    }
}
