package com.talnero.paysdk.config;

import android.text.TextUtils;

/** The pay SDK's switches. */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** Cashier stats go out while a stat server is set for the build type. */
    public boolean isStatsEnabled() {
        return !TextUtils.isEmpty(ServerUrlManager.getInstance().getUrl("statUrl"));
    }
}
