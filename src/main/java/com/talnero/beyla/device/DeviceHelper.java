package com.talnero.beyla.device;

import android.provider.Settings;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

import java.util.UUID;

/**
 * The device id that stats, pay and ads share. getDeviceId gives "" until prepareDeviceId has made
 * one.
 */
public final class DeviceHelper {
    private static final String PREFS_NAME = "beyla_settings";
    private static final String KEY_DEVICE_ID = "device_id";
    private static volatile String deviceId;

    private DeviceHelper() {
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            String stored = new PrefStore(Registry.getContext(), PREFS_NAME).getString(KEY_DEVICE_ID);
            if (stored == null) {
                return "";
            }
            deviceId = stored;
        }
        return deviceId;
    }

    /** The Android id, for servers that match on it. */
    public static String getAlternateId() {
        String id = Settings.Secure.getString(Registry.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static synchronized void prepareDeviceId() {
        if (getDeviceId().isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "");
            new PrefStore(Registry.getContext(), PREFS_NAME).putString(KEY_DEVICE_ID, id);
            deviceId = id;
        }
    }
}
