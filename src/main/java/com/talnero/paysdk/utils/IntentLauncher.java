package com.talnero.paysdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talnero.common.settings.Logger2;

import java.net.URLEncoder;

/** Urls that leave the cashier, and url text helpers. */
public class IntentLauncher {
    /** Opens the uri in the app that handles it; false when none does. */
    public static boolean launch(Activity activity, String url, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            Logger2.warn("SPIntentLauncher", "no app for " + url + ": " + e);
            return false;
        }
    }

    public static String encodeUrl(String url) {
        try {
            return url == null ? "" : URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /** The url with key=value added to its query (before a #fragment); an empty url stays. */
    public static String appendParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int hash = url.indexOf('#');
        String head = hash < 0 ? url : url.substring(0, hash);
        String param = encodeUrl(key) + "=" + encodeUrl(value);
        head += (head.contains("?") ? (head.endsWith("?") || head.endsWith("&") ? "" : "&") : "?") + param;
        return hash < 0 ? head : head + url.substring(hash);
    }
}
