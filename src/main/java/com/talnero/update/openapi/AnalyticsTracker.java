/*
 * Declares only a nested listener contract through which events, timings, errors and completions
 * are reported, each keyed by category and action.
 */
package com.talnero.update.openapi;

public interface AnalyticsTracker {

    interface AnalyticsListener {

        void onEvent(String category, String action);

        void onTiming(String category, String action, long duration, long latency);

        void onError(String category, String action, String value);

        void onDone(String category, String action);
    }
}
