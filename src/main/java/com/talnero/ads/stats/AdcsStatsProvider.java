/*
 * Adapts AdcsStatsHub to the StatsProvider contract so that StatsDispatcher can drive it like any
 * other provider. The static methods forward process-wide configuration straight to AdcsStatsHub.
 * The constructor and every override go through AdcsStatsHub.getInstance(). The Context arguments
 * of the overrides are not passed on, except for the two session calls and recordGlobalInfo.
 */
package com.talnero.ads.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public final class AdcsStatsProvider extends StatsProvider {

    public static void setUserId(String id) {
        AdcsStatsHub.setUserId(id);
    }

    public static void setSessionTag(String tag) {
        AdcsStatsHub.setSessionTag(tag);
    }

    public static void initialize(Context context, String key) {
        AdcsStatsHub.initialize(context, key);
    }

    public static void setSampleRate(String event, int rate) {
        AdcsStatsHub.setSampleRate(event, rate);
    }

    public static void addProvider(StatsProvider provider) {
        AdcsStatsHub.addProvider(provider);
    }

    public static void addListener(AdcsStatsHub.StatsListener listener) {
        AdcsStatsHub.addListener(listener);
    }

    /**
     * Passes the realtime and sampled flags up to StatsProvider, and StatsDispatcher reads them to
     * decide which calls reach this provider. Each construction also calls init on the hub
     * instance, so building a second provider calls init again.
     */
    public AdcsStatsProvider(Context context, String appId, boolean realtime, boolean sampled) {
        super(realtime, sampled);
        AdcsStatsHub.getInstance().init(context, appId);
    }

    @Override
    public void sendEvent(Context context, String event) {
        AdcsStatsHub.getInstance().sendEvent(event);
    }

    @Override
    public boolean isEventEnabled(Context context, String event) {
        return AdcsStatsHub.getInstance().isEventEnabled(event);
    }

    @Override
    public void onResumeSession(Context context) {
        AdcsStatsHub.getInstance().onResumeSession(context);
    }

    @Override
    public void onPauseSession(Context context) {
        AdcsStatsHub.getInstance().onPauseSession(context);
    }

    @Override
    public void recordEvent(Context context, String id) {
        // The plain and labeled variants use the same hub call. A missing label is sent as null,
        // the value as 0 and the extra list as null.
        AdcsStatsHub.getInstance().recordEvent(id, null, 0L, (List) null);
    }

    @Override
    public void recordLabeledEvent(Context context, String id, String label) {
        AdcsStatsHub.getInstance().recordEvent(id, label, 0L, (List) null);
    }

    @Override
    public void recordEventWithInfo(Context context, String id, HashMap<String, String> info) {
        AdcsStatsHub.getInstance().recordEventWithMap(id, null, 0L, info);
    }

    @Override
    public void recordEventWithValue(Context context, String id, HashMap<String, String> info, int value) {
        // The int value widens to the hub's long parameter, so 5 becomes 5L. The info-only variant
        // above sends 0 in this position.
        AdcsStatsHub.getInstance().recordEventWithMap(id, null, value, info);
    }

    @Override
    public void flush() {
        AdcsStatsHub.getInstance().flush();
    }

    @Override
    public void recordGlobalInfo(Context context, HashMap<String, String> info) {
        AdcsStatsHub.getInstance().recordGlobalInfo(context, info);
    }

    @Override
    public void recordThrowable(Context context, Throwable throwable) {
    }

    @Override
    public void recordError(Context context, String error) {
    }

    @Override
    public String getProviderName() {
        return "Adcs";
    }
}
