/*
 * Static holder for one Sink that handles code lookups and observer registration; each call
 * forwards to the current Sink, and does nothing (or returns -1 for getCode) when none is set.
 */
package com.talnero.ads.stats2;

public class StatsRegistry {

    public interface Sink {

        int onCode(String key);

        void onRegister(Object owner);

        void onUnregister(Object owner);
    }

    /**
     * volatile, so a Sink set on one thread becomes visible to callers on other threads without
     * locking.
     */
    private static volatile Sink listener = null;

    public static void setListener(Sink listener) {
        StatsRegistry.listener = listener;
    }

    public static Sink getListener() {
        return listener;
    }

    public static int getCode(String key) {
        if (listener != null) {
            return  listener.onCode(key);
        }

        return -1;
    }

    public static void register(StatsObserver.LoadObserver owner) {
        if (listener != null) {
            listener.onRegister(owner);
        }
    }

    public static void unregister(StatsObserver.LoadObserver owner) {
        if (listener != null) {
            listener.onUnregister(owner);
        }
    }
}
