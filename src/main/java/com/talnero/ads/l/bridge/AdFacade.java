/*
 * Routes ad lookups, reporting, event logging and counters through static methods to one Delegate
 * that the host installs with setDelegate. While the shared field is null, each static method does
 * nothing: the ad getters return null and isEnabled returns false. Callers therefore get empty
 * results until setDelegate has run, and setDelegate(null) returns the facade to that state.
 * Arguments reach the delegate unchanged and in the same order.
 */
package com.talnero.ads.l.bridge;

import android.content.Context;

import com.talnero.ads.apkwatch.AdSlot;
import com.talnero.ads.command.AdResourceInfo;

import java.util.HashMap;
import java.util.List;

public class AdFacade {
    /**
     * Contract the host implements; the facade adds nothing of its own beyond the null check.
     */
    public interface Delegate {
        AdResourceInfo getAd(AdSlot slot);

        List<AdResourceInfo> getAds(List<AdSlot> slots);

        void reportAd(AdResourceInfo info);

        void recordEvent(Context context, String requestId, int adSourceType);

        void sendEvent(String name, HashMap<String, String> extra);

        void recordTiming(String adPlayType, String referrer, long start, long end);

        boolean isEnabled(String format, int logType);

        void reset(String format);

        void setStatus(int status);

        void updateCount(String adName, int count);
    }

    /**
     * Volatile so a delegate set on one thread is seen by facade calls on other threads without
     * extra locking.
     */
    private static volatile Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        AdFacade.delegate = delegate;
    }

    public static AdResourceInfo getAd(AdSlot slot) {
        if (delegate == null) {
            return null;
        }
        return delegate.getAd(slot);
    }

    public static List<AdResourceInfo> getAds(List<AdSlot> slots) {
        if (delegate == null) {
            return null;
        }
        return delegate.getAds(slots);
    }

    public static void reportAd(AdResourceInfo info) {
        if (delegate == null) {
            return;
        }
        delegate.reportAd(info);
    }

    public static void recordEvent(Context context, String requestId, int adSourceType) {
        if (delegate == null) {
            return;
        }
        delegate.recordEvent(context, requestId, adSourceType);
    }

    /**
     * The first argument is passed on as the delegate's name parameter; the two methods only label
     * the same value differently.
     */
    public static void sendEvent(String format, HashMap<String, String> extra) {
        if (delegate == null) {
            return;
        }
        delegate.sendEvent(format, extra);
    }

    public static void recordTiming(String adPlayType, String referrer, long start, long end) {
        if (delegate == null) {
            return;
        }
        delegate.recordTiming(adPlayType, referrer, start, end);
    }

    /**
     * Arguments go in order to the delegate's isEnabled(format, logType), whatever they are called
     * here; with no delegate every check reports disabled.
     */
    public static boolean isEnabled(String adPlayType, int loadSource) {
        if (delegate == null) {
            return false;
        }
        return delegate.isEnabled(adPlayType, loadSource);
    }

    public static void reset(String context) {
        if (delegate == null) {
            return;
        }
        delegate.reset(context);
    }

    public static void setStatus(int status) {
        if (delegate == null) {
            return;
        }
        delegate.setStatus(status);
    }

    public static void updateCount(String adName, int count) {
        if (delegate == null) {
            return;
        }
        delegate.updateCount(adName, count);
    }
}
