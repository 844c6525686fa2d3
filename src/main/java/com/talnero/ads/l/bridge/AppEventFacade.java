/*
 * Forwards app-lifecycle and ad events to one AppEventDelegate held in a volatile static field,
 * doing nothing while none is set. Unlike AdFacade it also exposes the delegate through
 * getDelegate, which returns null before setDelegate runs.
 */
package com.talnero.ads.l.bridge;

import android.content.Context;

import com.talnero.ads.apkwatch.report.AdEvent2;

public class AppEventFacade {
    /**
     * Event names meant for trackAppEvent; the facade passes any string through without checking
     * it against these.
     */
    public static final String INSTALL_APP = "install_app";
    public static final String RUN_APP = "run_app";

    public interface AppEventDelegate {
        void trackAppEvent(String event);

        void initialize(Context context);

        void trackEvent(Context context, AdEvent2 adEvent);
    }

    private static volatile AppEventDelegate delegate;

    public static AppEventDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(AppEventDelegate delegate) {
        AppEventFacade.delegate = delegate;
    }

    public static void trackAppEvent(String event) {
        if (delegate == null) {
            return;
        }
        delegate.trackAppEvent(event);
    }

    public static void initialize(Context context) {
        if (delegate == null) {
            return;
        }
        delegate.initialize(context);
    }

    public static void trackEvent(Context context, AdEvent2 adEvent) {
        if (delegate == null) {
            return;
        }
        delegate.trackEvent(context, adEvent);
    }
}
