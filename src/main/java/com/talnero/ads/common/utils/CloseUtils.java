package com.talnero.ads.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talnero.common.util.Registry;

import java.io.Closeable;

/**
 * Small helpers: quiet closing, empty strings, the status bar height.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    /** Closes a stream or cursor; null and errors on close are ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The user agent that a batch of tracking reports is sent with: the web view's, as the ad's
     * pages see it (read on the main thread).
     */
    public static String getWebUserAgent() {
        return WebSettings.getDefaultUserAgent(Registry.getContext());
    }

    /** The settings the ads' web views run with: scripts and storage on, no file access. */
    public static void applyWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
    }
}
