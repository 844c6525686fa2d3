package com.talnero.ads.common.device;

/**
 * Where the ad SDK gets the device ids from: the provider the host sets.
 */
public final class DeviceIdManager {
    private static volatile Provider provider;

    public interface Provider {
        String getDeviceId();

        String getAlternateId();
    }

    private DeviceIdManager() {
    }

    public static void setProvider(Provider p) {
        provider = p;
    }
}
