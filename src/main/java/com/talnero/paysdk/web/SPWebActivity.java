/*
 * Shows a payment web page in a WebView and bridges it to native code. onCreate creates the
 * controller, restores the pay record and page parameters from saved state or the intent, sets up
 * the WebView with the "SPBridge" script interface, loads html data or a url, and then applies
 * title, style and orientation read from the url's query. Script calls reach WebController.invoke
 * through the bridge, and replies go back through runJsCallback and runJs on the UI thread or
 * through dispatchJsEvent. The managerKey links the screen to a PayRecord in PayManager, which
 * receives the final pay result.
 */
package com.talnero.paysdk.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.ActivityUtils;
import com.talnero.net.http.UrlUtils;
import com.talnero.paysdk.R;
import com.talnero.paysdk.base.activity.BaseActivity;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.bean.SPPayListenerResult.ResultStatus;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.core.dialog.DialogActions;
import com.talnero.paysdk.core.dialog.DialogHelper;
import com.talnero.paysdk.core.locale.LocaleHelper;
import com.talnero.paysdk.prefs.PayTimeRecorder;
import com.talnero.paysdk.stats.EventBuilder;
import com.talnero.paysdk.stats.StatsManager;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.payment.session.PayManager;
import com.talnero.paysdk.payment.session.PayNotifier;
import com.talnero.paysdk.payment.session.PayRecord;
import com.talnero.paysdk.utils.BitmapUtils;
import com.talnero.paysdk.util.JsonUtils;
import com.talnero.net.NetworkUtils;
import com.talnero.paysdk.util.ReportUtils;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.paysdk.util.Md5Utils;
import com.talnero.paysdk.util.ToastHelper;
import com.talnero.paysdk.util.UrlChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPWebActivity extends BaseActivity implements View.OnClickListener, BridgeHost {
    private class JsBridge {
        @JavascriptInterface
        public String invokeNative(String extra) {
            try {
                // The raw argument string goes to the controller, and its return value is handed
                // straight back to the calling script.
                return SPWebActivity.this.getController().invoke(extra);
            } catch (Throwable e) {
                // Every Throwable is caught, so the page gets an empty string instead of an
                // exception. The order id falls back to "" when the controller or its host is
                // absent.
                Map<String, String> map = new EventBuilder().put("exception", e.getMessage()).put("extra", extra).setOrderId((SPWebActivity.this.getController() == null || SPWebActivity.this.getController().getHost() == null) ? "" : SPWebActivity.this.getController().getHost().getOrderId()).getParams();
                // The failure is recorded through StatsManager and also reported through the
                // controller under the same event id and path.
                StatsManager.getInstance().recordEvent(SPWebActivity.this, "Hybrid", "VE_Stub", "/Cashier/Hybrid/0", map);
                SPWebActivity.this.getController().reportEvent(map, "VE_Stub", "/Cashier/Hybrid/0");
                return "";
            }
        }
    }

    /**
     * Merchant data taken from the PayRecord in parseIntent, or loaded lazily by getOrderId.
     */
    protected SPMerchantParam merchantParam;
    /**
     * Describes what to load. parseIntent fills it from saved state or the intent, and it may be
     * null, which leads to finishWithCancel.
     */
    protected WebPageParams webParam;
    private ProgressBar progressBar;
    private BaseChromeClient webChromeClient;
    private BaseWebViewClient webViewClient;
    private boolean fullScreen = false;
    /**
     * Created once by initController. Most lifecycle, bridge and event calls delegate to it.
     */
    private WebController controller;
    /**
     * Last keyboard height sent to the page, starting at 0. notifyKeyboardChanged compares against
     * it so that only changes are sent.
     */
    private int keyboardHeight = 0;
    /**
     * Set from the url's "style" query value. A value of 1 hides the title bar, 2 goes fullscreen,
     * and 3 switches fullscreen with orientation; every value except 1 and 2 shows the title bar
     * configured in webParam.
     */
    private int pageStyle = 1;
    private View webViewContainer;
    private WebView webView;
    private int unusedCounter = 0;

    // Estimates the soft keyboard height from the visible display frame and reports changes to the page.
    private void registerKeyboardListener() {
        // The global layout listener fires on every layout pass, so this runs often; repeated
        // equal heights are dropped by notifyKeyboardChanged.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                SPWebActivity.this.webViewContainer.getWindowVisibleDisplayFrame(r);
                // Decor height minus status bar minus visible frame height. For example, a decor
                // of 2000, a status bar of 60 and a visible frame 1200 tall give 740.
                int heightDiff = SPWebActivity.this.getWindow().getDecorView().getHeight() - CloseUtils.getStatusBarHeight(SPWebActivity.this) - (r.bottom - r.top);
                int keyboardHeight = 0;
                // A difference of 100 or less counts as keyboard closed (height 0). Otherwise the
                // navigation bar is subtracted: 740 minus a 120 navigation bar gives 620.
                if (heightDiff > 100) {
                    keyboardHeight = heightDiff - BitmapUtils.getNavigationBarHeight(SPWebActivity.this);
                }
                SPWebActivity.this.notifyKeyboardChanged(keyboardHeight);
            }
        });
    }

    private void initWebView() {
        this.webViewContainer = findViewById(R.id.web_view_container);
        this.webView = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.pb);
        // The chrome client and the view client refer to each other, so the chrome client receives
        // the view client only after both are built.
        this.webChromeClient = new BaseChromeClient(this);
        this.webViewClient = new BaseWebViewClient(this, this.webView, this.webChromeClient);
        this.webChromeClient.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Script is enabled first so pages can call the bridge under the name "SPBridge".
        this.webView.addJavascriptInterface(new JsBridge(), "SPBridge");
        // Remote debugging of WebView contents is turned on only outside production and only on
        // API 19 or later.
        if (!ServerUrlManager.isProd() && VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The suffix is appended to the device's default user agent rather than replacing it.
        String ua = this.webView.getSettings().getUserAgentString();
        this.webView.getSettings().setUserAgentString(ua + "; Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.84 Mobile Safari/537.36; ExamplePaySDK");
        // The "webViewConfig" parameter may arrive as a JSONObject or as a JSON string. A string
        // that fails to parse is only printed, and no config is applied.
        Object configObj = getParamValue("webViewConfig");
        if (configObj != null) {
            if (configObj instanceof JSONObject) {
                injectConfig((JSONObject) configObj);
            } else if (configObj instanceof String) {
                try {
                    injectConfig(new JSONObject((String) configObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ActivityUtils.setup(this);
    }

    /**
     * parseWebParams runs first so that pageStyle holds the url's value before the style branch is
     * chosen.
     */
    private void applyLaunchStyle() {
        parseWebParams();
        if (this.pageStyle == 1) {
            setTitleBarVisible(false);
        } else if (this.pageStyle == 2) {
            setTitleBarVisible(false);
            setStatusBarVisible(false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (this.webParam != null) {
            if (this.webParam.getTitleResId() != 0) {
                setTitleText(getResources().getString(this.webParam.getTitleResId()));
            } else {
                setTitleText(this.webParam.getTitle());
            }
            if (this.webParam.getLeftIconResId() != 0) {
                setLeftIcon(this.webParam.getLeftIconResId());
            } else {
                setLeftText(this.webParam.getLeftText());
            }
            if (this.webParam.getRightIconResId() != 0) {
                setRightIcon(this.webParam.getRightIconResId());
            } else {
                setRightText(this.webParam.getRightText());
            }
            setLeftClickListener(this);
            setRightClickListener(this);
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    private void parseWebParams() {
        // Only the url in webParam is read. html-data pages without a url keep the default style,
        // orientation and close button.
        String uri = null;
        if (this.webParam != null) {
            uri = this.webParam.getUrl();
        }
        if (uri != null) {
            Map<String, String> params = UrlUtils.parseParams(uri);
            String styleV = (String) JsonUtils.getValue(params, "style");
            String screenOrientation = (String) JsonUtils.getValue(params, "screen");
            String closeV = (String) JsonUtils.getValue(params, "showClose");
            if (!TextUtils.isEmpty(styleV)) {
                try {
                    // A missing style keeps the current value, and a non-numeric style falls back
                    // to 1.
                    this.pageStyle = Integer.parseInt(styleV);
                } catch (Exception e) {
                    this.pageStyle = 1;
                }
            }
            // "vertical" locks portrait and "horizontal" locks landscape, each requested only when
            // it differs from the current request; any other value leaves orientation alone.
            if ("vertical".equals(screenOrientation)) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if ("horizontal".equals(screenOrientation) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // A showClose value of "1" shows a close button wired to closeActivity, and any other
            // non-empty value hides it. An absent value leaves the base default.
            if (!TextUtils.isEmpty(closeV)) {
                boolean cV = "1".equals(closeV);
                setCloseVisible(cV);
                if (cV) {
                    setCloseClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SPWebActivity.this.closeActivity();
                        }
                    });
                }
            }
        }
    }

    /**
     * onCreate calls this after applyLaunchStyle, so it replaces the left listener set there with
     * handleBack.
     */
    private void bindBackClick() {
        setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SPWebActivity.this.handleBack();
            }
        });
    }

    /**
     * The activity finishes first. Only an SPEntryActivity then publishes a CANCEL result with
     * code "10009", and only if a PayRecord exists for the key.
     */
    private void finishWithCancel() {
        finish();
        if (this instanceof SPEntryActivity) {
            finishWithResult(ResultStatus.CANCEL, getString(R.string.sp_common_error_user_cancel), "10009", "");
        }
    }

    private void reportCashierShow() {
        // Duration is the gap between two timestamps kept by PayTimeRecorder under the given keys.
        long duration = PayTimeRecorder.elapsedBetween("key_pay_time", "key_pay_cashier_time");
        StatsManager.getInstance().onEvent(this, "Page_In", "/Cashier/Show/0", new EventBuilder().setDuration(duration).setOrderId(getOrderId()).getParams());
    }

    /**
     * Looks up an exit-dialog config stored in WebDataStore under the md5 of the current page url.
     * It returns true when a dialog was shown, so the caller stops the back handling.
     */
    private boolean checkPageExitDialog() {
        if (this.webViewClient != null) {
            String url = this.webViewClient.getCurrentUrl();
            if (!TextUtils.isEmpty(url)) {
                JSONObject jo = (JSONObject) WebDataStore.getInstance().get(Md5Utils.md5(url));
                if (jo != null) {
                    showExitDialog(jo);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkActivityExitDialog() {
        // Keyed by the url the screen was opened with, as its js patch is; the page check before
        // it reads the current page's url.
        if (this.webParam != null) {
            String url = this.webParam.getUrl();
            if (!TextUtils.isEmpty(url)) {
                JSONObject jo = (JSONObject) WebDataStore.getInstance().get(Md5Utils.md5(url));
                if (jo != null) {
                    showExitDialog(jo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sent only when merchantParam is set. The url is "" when there is no WebView.
     */
    private void reportBackPress() {
        Map<String, String> map = new EventBuilder().put("url", this.webView != null ? this.webView.getUrl() : "").getParams();
        if (this.merchantParam != null) {
            StatsManager.getInstance().onEvent(this, "VE_Click", "/Cashier/BackPress/0", map);
        }
    }

    /**
     * Sends {"oldVal":…,"newVal":…} to the page as onKeyBoardEvent, for example 0 to 620 when the
     * keyboard opens.
     */
    private void notifyKeyboardChanged(int newKeyboardHeight) {
        if (this.keyboardHeight != newKeyboardHeight) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("oldVal", this.keyboardHeight);
                jo.put("newVal", newKeyboardHeight);
                // The new height is stored before dispatch so later layout passes with the same
                // height send nothing. Any exception during dispatch is swallowed.
                this.keyboardHeight = newKeyboardHeight;
                Logger2.debug("SPWebActivity", "onKeyBoardEvent " + jo.toString());
                dispatchJsEvent("onKeyBoardEvent", jo.toString());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void resetChromeState() {
        if (this.webChromeClient != null) {
            this.webChromeClient.resetTrackers();
        }
    }

    @Override
    public BaseChromeClient getWebChromeClient() {
        return this.webChromeClient;
    }

    @Override
    public String getExtraData() {
        return (this.webParam == null || TextUtils.isEmpty(this.webParam.getExtra())) ? "" : this.webParam.getExtra();
    }

    @Override
    public WebPageParams getWebParam() {
        return this.webParam;
    }

    /**
     * The order is: controller, then page exit dialog, then WebView history, then activity exit
     * dialog, then cancel. Each step that handles the back press ends the chain.
     */
    public void handleBack() {
        reportBackPress();
        // The controller gets the first chance, and a true return means it consumed the back
        // press.
        if (getController().handleBack()) {
            return;
        }
        if (checkPageExitDialog()) {
            Logger2.debug("SPWebActivity", "onBackBtnPressed checkPopDialogWhenPageExit succeeded");
        } else if (!goBackInWebView()) {
            if (checkActivityExitDialog()) {
                Logger2.debug("SPWebActivity", "onBackBtnPressed checkPopDialogWhenActivityExit succeeded");
            } else {
                finishWithCancel();
            }
        }
    }

    @Override
    public int getManagerKey() {
        return this.managerKey;
    }

    public WebController getController() {
        return this.controller;
    }

    /**
     * If this is the entry screen, it finishes and publishes the result.
     */
    @Override
    public void exitToEntry() {
        if (this instanceof SPEntryActivity) {
            Logger2.debug("SPEntryActivity", "Current is SPEntryActivity and finish directly");
            finish();
            finalizePayResult();
            return;
        }
        // Otherwise it starts SPEntryActivity with CLEAR_TOP|SINGLE_TOP plus an exit flag extra.
        // An existing entry instance in the task then has the activities above it cleared and
        // receives the intent instead of a new instance being created.
        Intent startMain = new Intent(this, SPEntryActivity.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startMain.putExtra("exitSHAREitPayment", true);
        startActivity(startMain);
    }

    /**
     * Publishes whatever result the record holds, and does nothing when no record exists for the
     * key.
     */
    protected void finalizePayResult() {
        PayRecord record = PayManager.getInstance().getRecord(this.managerKey);
        if (record != null) {
            SPPayListenerResult result = record.getResult();
            // A result that was never given a status is reported as PENDING. A null result is
            // passed on unchanged.
            if (result != null && result.getStatus() == null) {
                result.setStatus(ResultStatus.PENDING);
            }
            PayNotifier.notifyResult(record.getResult(), this.managerKey);
        }
    }

    @Override
    public boolean goBackInWebView() {
        if (this.webView == null || !this.webView.canGoBack()) {
            return false;
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    public void refreshController() {
        getController().refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sp_base_web_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getController().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_textview || v.getId() == R.id.return_view || v.getId() == R.id.right_textview || v.getId() != R.id.right_button) {
        }
    }

    /**
     * Only style 3 reacts, going fullscreen in landscape and restoring the bars otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.pageStyle == 3) {
                setFullScreen(true);
            }
        } else if (this.pageStyle == 3) {
            setFullScreen(false);
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    @TargetApi(VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters. parseIntent must set webParam before initWebView reads
        // "webViewConfig", loadInitialPage needs the WebView, and applyLaunchStyle reads the
        // loaded url parameters.
        super.onCreate(savedInstanceState);
        this.contentView = findViewById(R.id.web_view_container);
        PayTimeRecorder.markPay();
        initController();
        Logger2.debug("SPWebActivity", "onCreate " + Process.myTid() + " savedInstanceState=" + savedInstanceState + " this" + this);
        parseIntent(savedInstanceState);
        initWebView();
        loadInitialPage();
        applyLaunchStyle();
        bindBackClick();
        reportCashierShow();
        registerKeyboardListener();
        // Falls back to the key saved by onSaveInstanceState when the intent carried none (0).
        if (savedInstanceState != null && this.managerKey == 0) {
            this.managerKey = savedInstanceState.getInt("storeManagerKey");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug("SPWebActivity", "onDestroy " + this + " " + isFinishing());
        // The WebView is released through NetworkUtils after the base class has run its own
        // teardown.
        NetworkUtils.destroyWebView(this.webView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getController() != null) {
            getController().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            // resumeTimers applies to every WebView in the process, not only this one.
            this.webView.resumeTimers();
            if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                this.webView.onResume();
            }
        }
        if (getController() != null) {
            getController().onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.debug("SPWebActivity", "onSaveInstanceState");
        // The key and the PayManager state are persisted only for a positive key, which matches
        // the 0 default meaning none.
        if (this.managerKey > 0) {
            outState.putInt("storeManagerKey", this.managerKey);
            PayManager.getInstance().persist();
        }
        // webParam is saved both as a Parcelable and as JSON, so parseIntent can fall back to JSON
        // when the parcel reads back null.
        outState.putParcelable("webPara", this.webParam);
        outState.putString("webParaStr", WebPageParams.toJson(this.webParam));
    }

    @Override
    protected int getThemeColor() {
        return R.color.sp_color_2f9cf6;
    }

    @Override
    protected int getTitleBarMode() {
        return 0;
    }

    @Override
    public void resetChromeStateNoop() {
    }

    @Override
    public boolean isBackable() {
        return true;
    }

    protected void loadInitialPage() {
        loadPageContent();
    }

    public void initController() {
        if (this.controller == null) {
            this.controller = new WebController();
            this.controller.attach(this);
        }
    }

    protected void loadPageContent() {
        // Inline html data takes precedence over the url. A screen with neither, or with no
        // webParam, shows the error view.
        if (this.webParam == null) {
            showErrorView();
        } else if (!TextUtils.isEmpty(this.webParam.getHtmlData())) {
            this.webView.loadData(this.webParam.getHtmlData(), "text/html", "utf-8");
        } else if (TextUtils.isEmpty(this.webParam.getUrl())) {
            showErrorView();
        } else {
            this.webView.loadUrl(this.webParam.getUrl());
        }
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public String getOrderId() {
        // When merchantParam is missing, the record is restored from PayManager by key and
        // merchantParam is cached from it. The method returns null if nothing is found.
        if (this.merchantParam == null) {
            PayManager.getInstance().restore(this.managerKey);
            PayRecord record = PayManager.getInstance().getRecord(this.managerKey);
            if (!(record == null || record.getMerchantParam() == null)) {
                this.merchantParam = record.getMerchantParam();
            }
        }
        if (this.merchantParam != null) {
            return this.merchantParam.getOrderId();
        }
        return null;
    }

    /**
     * The true branch hides the title and status bars and sets FLAG_FULLSCREEN.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            setTitleBarVisible(false);
            setStatusBarVisible(false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        // Leaving fullscreen restores both bars and sets translucent status and navigation flags.
        setTitleBarVisible(true);
        setStatusBarVisible(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public void setProgressBarVisibility(int visible) {
        this.progressBar.setVisibility(visible);
    }

    /**
     * Passes webParam both as a Parcelable and as JSON, plus the manager key. Request code 1 is
     * what the caller's onActivityResult will receive.
     */
    public static void start(Activity activity, WebPageParams webPageParam, int keyManager) {
        Intent intent = new Intent(activity, SPWebActivity.class);
        intent.putExtra("webPara", webPageParam);
        intent.putExtra("webParaStr", WebPageParams.toJson(webPageParam));
        intent.putExtra("keyManager", keyManager);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Nothing happens without a PayRecord for managerKey. Otherwise the result is stored on the
     * record and then published through PayNotifier.
     */
    protected void finishWithResult(ResultStatus status, String msg, String errorCode, String tradeNo) {
        PayRecord record = PayManager.getInstance().getRecord(this.managerKey);
        if (record != null) {
            // An empty tradeNo keeps the record's earlier trade number, and that value is read
            // back into the result below.
            if (!TextUtils.isEmpty(tradeNo)) {
                record.setTradeNo(tradeNo);
            }
            SPPayListenerResult result = new SPPayListenerResult();
            result.setStatus(status);
            result.setMessage(msg);
            result.setExtra(record.getExtra());
            result.setErrorCode(errorCode);
            result.setTradeNo(record.getTradeNo());
            result.setOrderId(record.getOrderId());
            record.setResult(result);
            PayNotifier.notifyResult(result, this.managerKey);
        }
    }

    @Override
    public void openUrl(String url) {
        // Shows the url as a toast; it does not navigate.
        ToastHelper.show(this, url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public boolean dispatchJsEvent(String event, String eventData) {
        return getController().dispatchEvent(event, eventData);
    }

    /**
     * The config carries "content", "buttons" (a JSON string with "okBtn" and "cancelBtn") and
     * "exitType", which defaults to 1.
     */
    private void showExitDialog(JSONObject jo) {
        String content = jo.optString("content");
        String okBtn = "";
        String cancelBtn = "";
        // Malformed buttons JSON is ignored, which leaves both button labels empty.
        String buttons = jo.optString("buttons");
        if (!TextUtils.isEmpty(buttons)) {
            try {
                JSONObject joBtn = new JSONObject(buttons);
                okBtn = joBtn.optString("okBtn");
                cancelBtn = joBtn.optString("cancelBtn");
            } catch (Exception e) {
            }
        }
        final int exitType = jo.optInt("exitType", 1);
        // The back/forward history is only logged here and does not affect what the dialog does.
        WebBackForwardList list = this.webView.copyBackForwardList();
        if (list != null) {
            for (int i = 0; i < list.getSize(); i++) {
                Logger2.debug("SPWebActivity", "showExitDialog         backList i=" + i + " " + list.getItemAtIndex(i).getUrl());
            }
        }
        StatsManager.getInstance().onEvent(this, "Popup_Show", "/BankPay/Leave/0", new EventBuilder().setOrderId(getOrderId()).getParams());
        DialogHelper.show(this, null, content, cancelBtn, okBtn, new DialogActions.DialogCallback() {
            @Override
            public void onCancel() {
                StatsManager.getInstance().onEvent(SPWebActivity.this, "Popup_Click", "/BankPay/Leave/Stay", new EventBuilder().setOrderId(SPWebActivity.this.getOrderId()).getParams());
            }

            @Override
            public void onConfirm() {
                StatsManager.getInstance().onEvent(SPWebActivity.this, "Popup_Click", "/BankPay/Leave/Quit", new EventBuilder().setOrderId(SPWebActivity.this.getOrderId()).getParams());
                String url = "";
                if (SPWebActivity.this.webViewClient != null) {
                    url = SPWebActivity.this.webViewClient.getCurrentUrl();
                }
                // Confirming does nothing further when UrlChecker intercepts the current page url,
                // which is "" if there is no view client.
                if (!UrlChecker.isIntercepted(url)) {
                    // exitType 1 notifies the exit and returns to the entry screen, 2 cancels this
                    // screen, and any other value only records the click.
                    if (exitType == 1) {
                        PayNotifier.notifyExit(SPWebActivity.this, SPWebActivity.this.getManagerKey());
                        SPWebActivity.this.exitToEntry();
                    } else if (exitType == 2) {
                        SPWebActivity.this.finishWithCancel();
                    }
                }
            }
        });
    }

    private void parseIntent(Bundle savedInstanceState) {
        // A missing key defaults to 0. The PayRecord is restored before it is read so that a
        // recreated process can still find it.
        this.managerKey = getIntent().getIntExtra("keyManager", 0);
        PayManager.getInstance().restore(this.managerKey);
        PayRecord record = PayManager.getInstance().getRecord(this.managerKey);
        if (record != null) {
            // The record remembers this activity instance by its hashCode.
            record.setActivityHash(hashCode());
            if (record.getMerchantParam() != null) {
                this.merchantParam = record.getMerchantParam();
            }
        }
        // webParam sources in order of precedence are: saved parcel, saved JSON, intent parcel,
        // and finally intent JSON.
        if (savedInstanceState != null) {
            this.webParam = savedInstanceState.getParcelable("webPara");
            if (this.webParam == null) {
                this.webParam = WebPageParams.fromJson(savedInstanceState.getString("webParaStr"));
            }
        }
        // Only the intent-JSON fallback is reported, including the raw string and whether it
        // parsed.
        if (this.webParam == null) {
            this.webParam = getIntent().getParcelableExtra("webPara");
            if (this.webParam == null) {
                String webParaStr = getIntent().getStringExtra("webParaStr");
                this.webParam = WebPageParams.fromJson(webParaStr);
                Map<String, String> extras = new HashMap<>();
                extras.put("webParamStr", webParaStr);
                extras.put("webParam", this.webParam != null ? "valid" : "null");
                ReportUtils.reportWebParam(this, extras, this.merchantParam);
            }
        }
        // Without page parameters the screen cancels and returns early, skipping language and
        // hardware-acceleration setup.
        if (this.webParam == null) {
            finishWithCancel();
            return;
        }
        Logger2.debug("SPWebActivity", "parseIntent webParam=" + this.webParam.getUrl() + " extra=" + this.webParam.getExtra());
        Logger2.debug("SPWebActivity", "managerKey=" + this.managerKey + " merchantParam=" + (this.merchantParam != null ? this.merchantParam.toString() : "null"));
        if (this.merchantParam != null) {
            LocaleHelper.applyLanguage(this, this.merchantParam.getLanguage());
        }
        if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    public void updateTitle(String title) {
        // The page title replaces the title bar text only when webParam opts in and the title is
        // non-empty.
        if (this.webParam.isUseWebTitle() && !TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    @Override
    public void updateProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    @Override
    public void runJsCallback(final String callback, final String result) {
        // An empty callback name is logged and the call is dropped.
        if (TextUtils.isEmpty(callback)) {
            Logger2.warn("SPWebActivity", "runJs callback is empty. " + result);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SPWebActivity.this.webView != null) {
                    // The result is inserted as a raw script expression, so it must be valid
                    // script. For example, callback "cb1" with result {"code":0} loads
                    // javascript:cb1({"code":0}).
                    SPWebActivity.this.webView.loadUrl("javascript:" + callback + "(" + result + ")");
                }
            }
        });
    }

    public void runJs(final String jsCode) {
        // Empty code is logged and skipped. Otherwise the code runs as a javascript: url on the UI
        // thread, provided the WebView still exists.
        if (TextUtils.isEmpty(jsCode)) {
            Logger2.warn("SPWebActivity", "runJs jsCode is empty. " + jsCode);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SPWebActivity.this.webView != null) {
                        SPWebActivity.this.webView.loadUrl("javascript:" + jsCode);
                    }
                }
            });
        }
    }

    @Override
    public void reportEvent(Map<String, String> params, String eventId, String extra) {
        if (getController() != null) {
            getController().reportEvent(params, eventId, extra);
        }
    }

    @Override
    public Object getParamValue(String key) {
        // Returns "" rather than null when there is no webParam.
        if (this.webParam != null) {
            return this.webParam.getParam(key);
        }
        return "";
    }

    @Override
    public void putParam(String key, Object value) {
        // The value is ignored when the key is empty or no webParam exists.
        if (this.webParam != null && !TextUtils.isEmpty(key)) {
            this.webParam.putParam(key, value);
        }
    }

    @Override
    public void injectConfig(JSONObject config) {
        // The config is applied by the controller to this screen's WebView.
        if (getController() != null) {
            getController().applyConfig(config, this.webView);
        }
    }
}
