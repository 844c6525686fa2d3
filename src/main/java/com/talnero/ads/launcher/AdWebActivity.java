package com.talnero.ads.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnero.ads.common.utils.CloseUtils;

/** An ad's in-app web page: the url of the intent's data in a web view; offline, from its cache first. */
public class AdWebActivity extends Activity {
    static final String EXTRA_OFFLINE = "offline";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        CloseUtils.applyWebViewSettings(webView);
        if (getIntent().getBooleanExtra(EXTRA_OFFLINE, false)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
