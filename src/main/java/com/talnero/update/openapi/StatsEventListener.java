/*
 * Receives statistics events with a context, an event id and a string map;
 * UpdateZygoteProvider.initStats passes one implementation to StatsHelper.init that forwards each
 * kind to BeylaEventUtil.
 */
package com.talnero.update.openapi;

import android.content.Context;

import java.util.HashMap;

public interface StatsEventListener {
    void onEvent(Context context, String s, HashMap<String, String> hashMap);

    void onSpecialEvent(Context context, String s, HashMap<String, String> hashMap, Class<?> aClass);

    void onRandomEvent(Context context, String s, HashMap<String, String> hashMap);

    void onHighRandomEvent(Context context, String s, HashMap<String, String> hashMap);
}
