package com.talnero.paysdk.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.pay.entry.SPInitInterface;
import com.talnero.paysdk.pay.entry.SPPayService;
import com.talnero.paysdk.prefs.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Joins a cashier screen and its page: the page's bridge requests go to a JsBridge, native events
 * (back, pause, resume, keyboard) to the callbacks the page subscribed, and the results of the
 * apps and pickers the page opened back to the page.
 */
public class WebController {
    private static final String TAG = "SPWebController";
    private BridgeHost host;
    private JsBridge jsBridge;

    public void attach(BridgeHost host) {
        this.host = host;
        this.jsBridge = new JsBridge(host);
    }

    public BridgeHost getHost() {
        return host;
    }

    public String invoke(String request) throws Exception {
        return jsBridge.invokeNative(request);
    }

    /** A cashier event for the host app's stats. */
    public void reportEvent(Map<String, String> params, String eventId, String pveCur) {
        SPInitInterface app = SPPayService.getInitInterface();
        if (app != null && host != null) {
            HashMap<String, String> values = new HashMap<>(params);
            values.put("pve_cur", pveCur);
            app.onEvent(host.getActivity(), eventId, values);
        }
    }

    /** The page's "back" callback runs when it subscribed one; else false. */
    public boolean handleBack() {
        return dispatchEvent("back", "");
    }

    public boolean dispatchEvent(String event, String data) {
        String callback = jsBridge.getSubscribedCallback(event);
        if (TextUtils.isEmpty(callback)) {
            return false;
        }
        host.runJsCallback(callback, data);
        return true;
    }

    public void onPause() {
        dispatchEvent("onPause", "");
    }

    public void onResume() {
        dispatchEvent("onResume", "");
    }

    /** A new page loads: the old page's back subscription goes. */
    public void refresh() {
        jsBridge.clearSubscriptions();
    }

    /** The page's web view settings: cacheMode, textZoom, supportZoom, domStorage. */
    public void applyConfig(JSONObject config, WebView webView) {
        if (config == null || webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(config.optInt("cacheMode", settings.getCacheMode()));
        settings.setTextZoom(config.optInt("textZoom", settings.getTextZoom()));
        settings.setSupportZoom(config.optBoolean("supportZoom", settings.supportZoom()));
        settings.setDomStorageEnabled(config.optBoolean("domStorage", settings.getDomStorageEnabled()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "onActivityResult " + requestCode + " " + resultCode);
        if (requestCode == 4) {
            answerApp("key_start_other_upi_app_callback", "key_start_other_upi_app_result", resultCode, data);
        } else if (requestCode == 5) {
            answerApp("key_start_paytm_app_callback", "key_start_paytm_app_result", resultCode, data);
        } else if (requestCode == 6) {
            answerApp("key_start_app_callback", "key_start_app_result", resultCode, data);
        } else if (requestCode == 7 && host.getWebChromeClient() != null) {
            BaseChromeClient chrome = host.getWebChromeClient();
            if (chrome.fileCallbackArray != null) {
                chrome.fileCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else if (chrome.fileCallback != null) {
                chrome.fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            }
            chrome.fileCallback = null;
            chrome.fileCallbackArray = null;
        } else if (requestCode == 8) {
            JSONArray uris = new JSONArray();
            Uri[] chosen = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            for (int i = 0; chosen != null && i < chosen.length; i++) {
                uris.put(chosen[i].toString());
            }
            answer(PrefsHelper.getString("key_open_file_chooser"), "uris", uris, resultCode);
        }
    }

    /** Tells the page what the app it opened gave back: the extra named by its resultKey. */
    private void answerApp(String callbackKey, String resultKey, int resultCode, Intent data) {
        String key = PrefsHelper.getString(resultKey);
        answer(PrefsHelper.getString(callbackKey), "result",
                data == null || TextUtils.isEmpty(key) ? null : data.getStringExtra(key), resultCode);
    }

    private void answer(String callback, String name, Object value, int resultCode) {
        try {
            host.runJsCallback(callback, new JSONObject().put("resultCode", resultCode).put(name, value).toString());
        } catch (Exception e) {
            Logger2.warn(TAG, "no answer for " + callback + ": " + e);
        }
    }
}
