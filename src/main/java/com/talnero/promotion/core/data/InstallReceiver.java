package com.talnero.promotion.core.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.stats.StatsReporter;

/**
 * Hears a promoted app's install: the promotion's (SDK_SI_INSTALLATION_SUCCESS); the promotion
 * video's and the assistant's receivers report it their way (onInstalled).
 */
public class InstallReceiver extends BroadcastReceiver {
    protected final String packageName;

    public InstallReceiver(String packageName) {
        this.packageName = packageName;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered (any more)
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && packageName.equals(intent.getData().getSchemeSpecificPart())) {
            onInstalled(context);
        }
    }

    protected void onInstalled(Context context) {
        StatsReporter.collectInstallationSuccess(context, packageName);
        unregister(context);
    }
}
