package com.talnero.paysdk.pay.entry;

import android.content.Context;

import java.util.HashMap;

/**
 * What the pay SDK asks of its host: the device and where it is, and a door for its stats events.
 */
public interface SPInitInterface {
    String getDeviceIdentification();

    String getLatitude();

    String getLongitude();

    void onEvent(Context context, String key, HashMap<String, String> values);
}
