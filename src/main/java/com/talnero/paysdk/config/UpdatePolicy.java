package com.talnero.paysdk.config;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.core.preload.bean.CloudConfig;
import com.talnero.paysdk.prefs.PrefsHelper;

public class UpdatePolicy {

    private static String updateTimeKeyPrefix = "spCloudConfigUpdateTime";
    private CloudConfig config;

    public UpdatePolicy(CloudConfig config) {
        this.config = config;
    }

    public static void markUpdated(int type) {
        PrefsHelper.putLong(buildKey(type), System.currentTimeMillis());
    }

    private static String buildKey(int type) {
        return updateTimeKeyPrefix + ServerUrlManager.getBuildType() + type;
    }

    public boolean needUpdate(int type) {
        long startTime = PrefsHelper.getLong(buildKey(type));
        long currentTime = System.currentTimeMillis();

        Logger2.debug("SPUpdateConfigPolicy", "type=" + type + " startTime=" + startTime + " currentTime=" + currentTime
                + " updateInterval=" + (config != null ? config.getUpdateInterval(type) * 1000L : 0L));
        return (currentTime - startTime) >= (config != null ? config.getUpdateInterval(type) * 1000L : 0);
    }

}
