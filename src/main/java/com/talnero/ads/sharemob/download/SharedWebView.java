/*
 * Lazily builds one WebView per process and hands the same instance out on every later request,
 * after removing three named JavaScript interfaces and applying the shared settings once. Callers
 * get the singleton through getInstance and then call getWebView, which stops any load still in
 * progress before returning.
 */
package com.talnero.ads.sharemob.download;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.talnero.ads.common.utils.CloseUtils;

public class SharedWebView {
    private static volatile SharedWebView sInstance;
    private WebView webView;

    private SharedWebView() {

    }

    public static synchronized SharedWebView getInstance() {
        if (sInstance == null) {
            synchronized (SharedWebView.class) {
                if (sInstance == null) {
                    sInstance = new SharedWebView();
                }
            }
        }
        return sInstance;
    }

    /**
     * The Context is used only on the first call, to build the WebView; later calls ignore it and
     * return the instance already held.
     */
    public WebView getWebView(Context ctx) {
        if (webView == null) {
            webView = new WebView(ctx);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                }  catch (Exception e) { }
            }
            CloseUtils.applyWebViewSettings(webView);
        }
        // Runs on every call, so each caller receives a view that is no longer loading a page from
        // earlier use.
        webView.stopLoading();
        return webView;
    }
}
