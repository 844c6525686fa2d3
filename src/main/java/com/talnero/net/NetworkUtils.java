package com.talnero.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Connectivity and response reading.
 */
public final class NetworkUtils {
    /** getNetworkType when nothing is connected. */
    public static final int TYPE_NONE = -1;

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            // no ACCESS_NETWORK_STATE
            return null;
        }
    }

    /** The ConnectivityManager.TYPE_* of the connected network, or TYPE_NONE. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info == null ? TYPE_NONE : info.getType();
    }

    /** (mobile connected, wifi connected). */
    public static Pair<Boolean, Boolean> getConnectionState(Context context) {
        int type = getNetworkType(context);
        return Pair.create(type == ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getActiveInfo(context) != null;
    }

    /** Takes a web view out of its parent and frees it. */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    /** Reads the stream as UTF-8 text, closing it afterwards when close is true. */
    public static String readString(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            if (close) {
                in.close();
            }
        }
    }
}
