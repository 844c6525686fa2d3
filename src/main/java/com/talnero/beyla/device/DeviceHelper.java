package com.talnero.beyla.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * The device id that stats, pay and ads share, and what the servers are told about the device.
 * getDeviceId gives "" until prepareDeviceId has made one.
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

    /** The Google advertising id where Play services are in the app, else "". Not on the main thread. */
    public static String getGaid(Context context) {
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static int getSimCount(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? 0 : tm.getPhoneCount();
    }

    /** 0 without the phone state permission. */
    public static int getActiveSimCount(Context context) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return sm == null ? 0 : sm.getActiveSubscriptionInfoCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Bytes of memory free. */
    public static long getAvailableRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    /** Bytes of memory in all, from /proc/meminfo; 0 when it can't be read. */
    public static long getTotalRam() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
                }
            }
        } catch (Exception e) {
            // unreadable
        }
        return 0;
    }
}
