/*
 * Connects the analytics collector base class to the BeylaTracker singleton. The constructor
 * passes the system-app and crypto flags to the base class and calls the tracker's init, then each
 * event, lifecycle and dispatch override forwards to the matching tracker call. Event overloads
 * fill unused tracker arguments with a null type, a zero duration or a null list. The static
 * setters call static tracker methods, so they need no collector instance.
 */
package com.talnero.analytics.collector;

import android.content.Context;

import com.talnero.beyla.BeylaTracker;

import java.util.HashMap;
import java.util.List;

public final class BeylaCollector extends BaseAnalyticsCollector {
    /**
     * Each construction calls init on the shared tracker instance with this context and key, after
     * the base class has taken the two flags.
     */
    public BeylaCollector(Context context, String appKey, boolean isSystemApp, boolean enableCrypto) {
        super(isSystemApp, enableCrypto);
        BeylaTracker.getInstance().init(context, appKey);
    }

    @Override
    public void onEvent(Context context, String eventId) {
        // The cast of null to List picks the trackEvent overload whose last parameter is a List,
        // the same one the HashMap calls use.
        BeylaTracker.getInstance().trackEvent(eventId, null, 0, (List) null);
    }

    @Override
    public void onEvent(Context context, String eventId, String type) {
        BeylaTracker.getInstance().trackEvent(eventId, type, 0, (List) null);
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> data) {
        BeylaTracker.getInstance().trackEvent(eventId, null, 0, data);
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> data, int duration) {
        // Only this overload passes a non-zero duration; the other event overloads send 0.
        BeylaTracker.getInstance().trackEvent(eventId, null, duration, data);
    }

    @Override
    public void onResume(Context context) {
        BeylaTracker.getInstance().onResume(context);
    }

    /**
     * An overload rather than an override, so only callers holding a BeylaCollector reference can
     * reach this name-based resume.
     */
    public void onResume(String activityName) {
        BeylaTracker.getInstance().onResume(activityName);
    }

    @Override
    public void onPause(Context context) {
        BeylaTracker.getInstance().onPause(context);
    }

    @Override
    public void onPause(Context context, HashMap<String, String> data) {
        // Pause with data goes to trackPause rather than onPause, so the tracker receives the map
        // along with the context.
        BeylaTracker.getInstance().trackPause(context, data);
    }

    public void onPause(String activityName) {
        BeylaTracker.getInstance().onPause(activityName);
    }

    @Override
    public void onAppBackend() {
        BeylaTracker.getInstance().onAppBackend();
    }

    @Override
    public void onAppDestroy() {
        BeylaTracker.getInstance().onAppDestroy();
    }

    @Override
    public boolean syncDispatch(Context context, String dataType) {
        // The context argument is unused; the result is the tracker's own boolean for this data
        // type.
        return BeylaTracker.getInstance().syncDispatch(dataType);
    }

    @Override
    public void dispatch(Context context, String dataType) {
        BeylaTracker.getInstance().dispatch(dataType);
    }

    @Override
    public void onError(Context context, String message) {

    }

    @Override
    public void onError(Context context, Throwable throwable) {

    }

    // base function
    public static void setAccount(String account) {
        // Static forwarders touch only tracker statics, so they can run before or without any
        // collector being constructed.
        BeylaTracker.setAccount(account);
    }

    public static void setUnitSdkVerName(String unitSdkVerName) {
        BeylaTracker.setUnitSdkVerName(unitSdkVerName);
    }

    public static void setAssistCollector(BaseAnalyticsCollector collectorProxy) {
        BeylaTracker.setAssistCollector(collectorProxy);
    }

    public static void setOtherProcessAssistor(BeylaTracker.OtherProcessAssistor assistor) {
        BeylaTracker.setOtherProcessAssistor(assistor);
    }

    public static void setAppPortal(String portal, int sourceId) {
        BeylaTracker.setAppPortal(portal, sourceId);
    }

    public static void setAppDeviceId(String deviceId) {
        BeylaTracker.setAppDeviceId(deviceId);
    }

    public static void setPromotionChannel(Context context, String channelId) {
        BeylaTracker.setPromotionChannel(context, channelId);
    }
}
