package com.talnero.device.info;

import android.content.Context;

import com.talnero.beyla.device.DeviceHelper;

/** Who this app is to the SDK's servers: the device's id and the app's package. */
public final class AppInfo {
    public final String clientId;
    public final String clientTag;

    private AppInfo(String clientId, String clientTag) {
        this.clientId = clientId;
        this.clientTag = clientTag;
    }

    public static AppInfo from(Context context) {
        return new AppInfo(DeviceHelper.getDeviceId(), context.getPackageName());
    }
}
