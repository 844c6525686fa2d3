package com.talnero.ads.common.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talnero.common.settings.Logger2;

/** Opens urls in the apps that handle them: the store for store pages, the browser for the web. */
public final class IntentLauncher {
    private static final String TAG = "AD.IntentLauncher";
    private static final String PLAY_PACKAGE = "com.android.vending";

    private IntentLauncher() {
    }

    /**
     * Opens a store page, in the Play Store when it is installed and usePlay is set (else in any app
     * that takes the url); referrer, when given, is added to the url.
     */
    public static void launchMarket(Context context, String url, String referrer, boolean usePlay) {
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(referrer)) {
            uri = uri.buildUpon().appendQueryParameter("referrer", referrer).build();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (usePlay && context.getPackageManager().getLaunchIntentForPackage(PLAY_PACKAGE) != null) {
            intent.setPackage(PLAY_PACKAGE);
        }
        start(context, intent);
    }

    /** Opens the url in the browser (newTask: in a task of its own); false when nothing opened it. */
    public static boolean launchUrl(Context context, String url, boolean newTask, int flags) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger2.warn(TAG, "no app opens " + intent.getData() + ": " + e);
            return false;
        }
    }
}
