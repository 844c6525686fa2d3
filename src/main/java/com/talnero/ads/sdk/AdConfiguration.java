package com.talnero.ads.sdk;

import com.talnero.ads.cloud.CloudConfig;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.location.LocationManager;
import com.talnero.ads.log.AdLogger;
import com.talnero.ads.sdk.callback.IDeviceIdProvider;
import com.talnero.ads.sdk.callback.IUserIdProvider;
import com.talnero.update.openapi.StatsEventListener;

/**
 * What the host hands the ad SDK at init.
 */
public final class AdConfiguration {
    final Class serviceClass;
    final String channel;
    final IUserIdProvider userIdProvider;
    final boolean persistent;
    final boolean enabled;
    final StatsEventListener statsListener;
    final LocationManager.LocationProvider locationProvider;
    final CloudConfig.Provider cloudConfig;
    final AdConfig adConfig;
    final AdLogger.LogDelegate logger;
    final IDeviceIdProvider deviceIdProvider;

    private AdConfiguration(Builder b) {
        serviceClass = b.serviceClass;
        channel = b.channel;
        userIdProvider = b.userIdProvider;
        persistent = b.persistent;
        enabled = b.enabled;
        statsListener = b.statsListener;
        locationProvider = b.locationProvider;
        cloudConfig = b.cloudConfig;
        adConfig = b.adConfig;
        logger = b.logger;
        deviceIdProvider = b.deviceIdProvider;
    }

    public CloudConfig.Provider getCloudConfig() {
        return cloudConfig;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public StatsEventListener getStatsListener() {
        return statsListener;
    }

    public static class Builder {
        private Class serviceClass;
        private String channel;
        private IUserIdProvider userIdProvider;
        private boolean persistent;
        private boolean enabled = true;
        private StatsEventListener statsListener;
        private LocationManager.LocationProvider locationProvider;
        private CloudConfig.Provider cloudConfig;
        private AdConfig adConfig;
        private AdLogger.LogDelegate logger;
        private IDeviceIdProvider deviceIdProvider;

        public Builder setServiceClass(Class serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setUserIdProvider(IUserIdProvider provider) {
            this.userIdProvider = provider;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        /** Whether ads run in this process; null (the host did not say) leaves them on. */
        public Builder setEnabled(Boolean enabled) {
            this.enabled = enabled == null || enabled;
            return this;
        }

        public Builder setStatsListener(StatsEventListener listener) {
            this.statsListener = listener;
            return this;
        }

        public Builder setLocationProvider(LocationManager.LocationProvider provider) {
            this.locationProvider = provider;
            return this;
        }

        public Builder setCloudConfig(CloudConfig.Provider provider) {
            this.cloudConfig = provider;
            return this;
        }

        public Builder setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
            return this;
        }

        public Builder setLogger(AdLogger.LogDelegate logger) {
            this.logger = logger;
            return this;
        }

        public Builder setDeviceIdProvider(IDeviceIdProvider provider) {
            this.deviceIdProvider = provider;
            return this;
        }

        public AdConfiguration build() {
            return new AdConfiguration(this);
        }
    }
}
