package com.talnero.paysdk.web;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentManager;

import com.talnero.paysdk.prefs.PayTimeRecorder;

import java.util.Map;

import org.json.JSONObject;

/** The screen a cashier page runs in, as the page's bridge handlers and the web clients see it. */
public interface BridgeHost {
    Activity getActivity();

    FragmentManager getSupportFragmentManager();

    /** Calls the page's function callback with result, a JS expression. */
    void runJsCallback(String callback, String result);

    int getManagerKey();

    String getOrderId();

    WebPageParams getWebParam();

    Object getParamValue(String key);

    void putParam(String key, Object value);

    String getExtraData();

    int getKeyboardHeight();

    void updateProgress(int progress);

    void setProgressBarVisibility(int visibility);

    void updateTitle(String title);

    void setTitleVisible(boolean visible);

    void setTitle(CharSequence title);

    void setNavLeft(String text);

    void setNavRight(String text);

    void setStatusColor(int color);

    void setBackground(Drawable drawable);

    void showLoading();

    void hideLoading();

    void setLoadingText(String text);

    /** Shows the text to the user (a toast). */
    void openUrl(String text);

    void closeActivity();

    void exitToEntry();

    boolean goBackInWebView();

    boolean isBackable();

    void injectConfig(JSONObject config);

    void reportEvent(Map<String, String> params, String eventId, String pveCur);

    BaseChromeClient getWebChromeClient();

    void resetChromeState();

    void resetChromeStateNoop();

    /** The page shows: the cashier's time is marked (its show duration counts from the pay start). */
    default void onReady() {
        PayTimeRecorder.markCashier();
    }

    /** The page changed the URL prefixes whose load progress is reported. */
    default void onProgressUrlsChanged() {
        if (getWebChromeClient() != null) {
            getWebChromeClient().loadTrackers();
        }
    }
}
