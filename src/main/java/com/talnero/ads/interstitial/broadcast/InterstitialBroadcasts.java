/*
 * Sends and receives interstitial ad events through LocalBroadcastManager. send posts an intent
 * with one of the four event actions. getFilter builds a single shared filter for those actions on
 * first use, and register and unregister attach receivers to that filter. unregister does nothing
 * until register has stored a context.
 */
package com.talnero.ads.interstitial.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InterstitialBroadcasts {
    private static Context appContext;
    private static IntentFilter filter;

    @SuppressLint("RestrictedApi")
    public static void send(@NonNull Context context, @NonNull String action) {
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(action, "action cannot be null");

        // The intent carries no extras, so a receiver can learn only which event happened.
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    @NonNull
    public static IntentFilter getFilter() {
        // The filter is built once and the same instance is handed to every registration.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction("com.talnero.ads.action.interstitial.fail");
            filter.addAction("com.talnero.ads.action.interstitial.show");
            filter.addAction("com.talnero.ads.action.interstitial.dismiss");
            filter.addAction("com.talnero.ads.action.interstitial.click");
        }
        return filter;
    }

    public static void register(@NonNull BroadcastReceiver receiver, Context context) {
        // Only the application context of the most recent registration is kept, and unregister
        // keeps using it, so every registered receiver can be unregistered in turn.
        appContext = context.getApplicationContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, getFilter());
    }

    public static void unregister(@Nullable BroadcastReceiver receiver) {
        // Calls made before any register, or made with a null receiver, are ignored.
        if (appContext != null && receiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }
    }
}
