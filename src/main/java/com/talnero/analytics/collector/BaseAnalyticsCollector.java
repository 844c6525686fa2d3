package com.talnero.analytics.collector;

import android.content.Context;

import java.util.HashMap;

/**
 * A stats backend that Stats hands events and app state changes to.
 */
public abstract class BaseAnalyticsCollector {
    protected final boolean isSystemApp;
    protected final boolean enableCrypto;

    public BaseAnalyticsCollector(boolean isSystemApp, boolean enableCrypto) {
        this.isSystemApp = isSystemApp;
        this.enableCrypto = enableCrypto;
    }

    public abstract void onEvent(Context context, String eventId);

    public abstract void onEvent(Context context, String eventId, String type);

    public abstract void onEvent(Context context, String eventId, HashMap<String, String> data);

    public abstract void onEvent(Context context, String eventId, HashMap<String, String> data, int duration);

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    public abstract void onPause(Context context, HashMap<String, String> data);

    public abstract void onAppBackend();

    public abstract void onAppDestroy();

    /** Uploads now, on the calling thread; true when something was sent. */
    public abstract boolean syncDispatch(Context context, String dataType);

    public abstract void dispatch(Context context, String dataType);

    public abstract void onError(Context context, String message);

    public abstract void onError(Context context, Throwable throwable);
}
