/*
 * Routes calls from web pages into native code. invokeNative parses a prefixed JSON array naming a
 * service group, an action, a callback id and a params string, finds the handler registered for
 * that pair, and returns what the handler returns. Handlers answer in two ways: by that return
 * value, and by asking the BridgeHost to run a named JavaScript callback. Many do their work
 * through ThreadUtils.execute or runOnUiThread, so their callback can arrive after invokeNative
 * has returned. Several handlers keep the last host or callback id in fields, and the payment and
 * file launch handlers store callback ids in PrefsHelper before starting another activity for
 * result.
 */
package com.talnero.paysdk.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.Preconditions2;
import com.talnero.common.util.Registry;
import com.talnero.ads.ad.StringUtils;
import com.talnero.net.NetworkUtils;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.core.dialog.DialogActions;
import com.talnero.paysdk.core.dialog.MessageDialog;
import com.talnero.paysdk.core.locale.LocaleHelper;
import com.talnero.paysdk.prefs.PrefsHelper;
import com.talnero.paysdk.core.config.ConfigManager;
import com.talnero.paysdk.core.storage.DataStorage;
import com.talnero.paysdk.pay.manager.ManagerCleaner;
import com.talnero.paysdk.payment.session.PayManager;
import com.talnero.paysdk.payment.session.PayRecord;
import com.talnero.paysdk.utils.AppQueryUtils;
import com.talnero.paysdk.utils.ClipboardUtils;
import com.talnero.paysdk.utils.IntentLauncher;
import com.talnero.paysdk.utils.JsonHelper;
import com.talnero.paysdk.utils.PermissionUtils;
import com.talnero.paysdk.utils.PhoneUtils;
import com.talnero.paysdk.utils.ThreadUtils;
import com.talnero.paysdk.util.ToastHelper;
import com.talnero.paysdk.utils.json.SafeJsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * Host that invokeNative passes to every handler; the map-backed storage also uses it to
     * report writes to the progress URL key.
     */
    private BridgeHost webContext;

    /**
     * Service name to (action name to handler), filled once in the constructor. One handler object
     * may sit under two services, as getDevInfoAction does under snow and stubborn.
     */
    private Map<String, Map<String, JsCallHandler>> handlerGroups =
            new HashMap<String, Map<String, JsCallHandler>>();

    /**
     * Field initializers, including every handler field declared further down, run before this
     * body, so all handlers already exist when the register methods put them into the maps.
     */
    public JsBridge(BridgeHost webContext) {
        this.webContext = webContext;
        registerKnowNothingActions(webContext);
        registerSnowActions(webContext);
        registerPaymentActions(webContext);
        registerStubbornActions(webContext);
    }

    private void registerSnowActions(BridgeHost webContext) {
        Map<String, JsCallHandler> actions = new HashMap<String, JsCallHandler>();
        handlerGroups.put("snow", actions);
        actions.put("log", logAction);
        actions.put("subscribeEvent", subscribeEventAction);
        actions.put("getDevInfo", getDevInfoAction);
        actions.put("tempStorage", tempStorageAction);
        actions.put("globalStorage", globalStorageAction);
        actions.put("getContext", getContextAction);
        actions.put("isNetworkConnected", isNetworkConnectedAction);
        actions.put("dial", dialAction);
        actions.put("getContacts", getContactsAction);
        actions.put("openContacts", openContactsAction);
        actions.put("saveToClipboard", saveToClipboardAction);
        actions.put("getFromClipboard", getFromClipboardAction);
        actions.put("getLanguage", getLanguageAction);
        actions.put("appStorage", appStorageAction);
        actions.put("getAppInfo", getAppInfoAction);
        actions.put("openFileChooser", openFileChooserAction);
    }

    private void registerStubbornActions(BridgeHost webContext) {
        Map<String, JsCallHandler> actions = new HashMap<String, JsCallHandler>();
        handlerGroups.put("stubborn", actions);
        actions.put("getToken", getTokenAction);
        // Same instance as the snow entry, so both service names give identical answers.
        actions.put("getDevInfo", getDevInfoAction);
        actions.put("getKeyBoardHeight", getKeyBoardHeightAction);
        actions.put("getSystemTime", getSystemTimeAction);
    }

    private void registerPaymentActions(BridgeHost webContext) {
        Map<String, JsCallHandler> actions = new HashMap<String, JsCallHandler>();
        handlerGroups.put("payment", actions);
        actions.put("notifyPayuResult", notifyPayuResultAction);
        actions.put("getUPIAppCount", getUpiAppCountAction);
        actions.put("showUPIAppListPopWindow", showUpiAppListAction);
        actions.put("startPayByUPIApp", startPayByUpiAppAction);
        actions.put("startPayByPaytmApp", startPayByPaytmAppAction);
        actions.put("startPayByApp", startPayByAppAction);
    }

    private void registerKnowNothingActions(BridgeHost webContext) {
        Map<String, JsCallHandler> actions = new HashMap<String, JsCallHandler>();
        handlerGroups.put("knowNothing", actions);
        actions.put("setTitle", setTitleAction);
        actions.put("setNavBar", setNavBarAction);
        actions.put("handleWebView", handleWebViewAction);
        actions.put("showMsgDialog", showMsgDialogAction);
        actions.put("toast", toastAction);
        actions.put("showLoading", showLoadingAction);
        actions.put("closeAllWebView", closeAllWebViewAction);
        actions.put("goBack", goBackAction);
        actions.put("setStatusColor", setStatusColorAction);
        actions.put("setWebViewConfig", setWebViewConfigAction);
    }

    /* get js request and deal with it */
    public String invokeNative(String jsRequest) throws Exception {
        //js to java para format: shareitpay://[“{service}”,“{action}”,“{callback}”,“{JSON string}”]
        Logger2.debug("SPHybridServiceHelper", "invokeNative: para" + jsRequest);
        // Empty input, a wrong prefix and an empty body all return "" quietly; only malformed JSON
        // or an unknown service or action throws.
        if (TextUtils.isEmpty(jsRequest)) {
            return "";
        }
        if (!jsRequest.startsWith("shareitpay://")) {
            return "";
        }
        // 13 is the length of the scheme prefix checked above. The rest must be a JSON array with
        // at least four entries, or getString throws JSONException out of this method.
        String requestBody = jsRequest.substring(13);
        if (TextUtils.isEmpty(requestBody)) {
            return "";
        }
        // Example: the body ["snow","log","cb1","{\"content\":\"hi\"}"] routes to logAction with
        // callback id cb1 and params {"content":"hi"}.
        JSONArray jsRequestArray = new JSONArray(requestBody);
        String service = jsRequestArray.getString(0);
        String action = jsRequestArray.getString(1);
        String callbackId = jsRequestArray.getString(2);
        // getString coerces non-string entries, so a params object placed straight into the array
        // arrives as its JSON text.
        String jsonParams = jsRequestArray.getString(3);

        if (TextUtils.isEmpty(service)) {
            throw new Exception("H5 send to Native: service is null");
        }
        // An unknown service or action throws, so the caller gets an exception instead of an empty
        // answer.
        Map<String, JsCallHandler> handlers = handlerGroups.get(service);
        if (handlers == null || handlers.size() == 0) {
            throw new Exception("receive the invalid service param. service:" + service);
        }
        JsCallHandler jsCallHandler = handlers.get(action);
        if (jsCallHandler == null) {
            throw new Exception("No register action handler. action: + " + action);
        }

        Logger2.debug("SPHybridServiceHelper", "action=" + action + " callbackId=" + callbackId + " params=" + jsRequest);
        return handlers.get(action).resolveRequest(webContext, action, callbackId, jsonParams);
    }

    /**
     * Returns the JS callback name the page registered for this event through subscribeEvent, or
     * null when the page never subscribed to it.
     */
    public String getSubscribedCallback(String event) {
        if (subscribeEventAction != null) {
            return subscribeEventAction.getCallback(event);
        }
        return null;
    }

    /**
     * Drops only the "back" subscription; every other event keeps its callback.
     */
    public void clearSubscriptions() {
        if (subscribeEventAction != null) {
            subscribeEventAction.clearBackCallback();
        }
    }

    /**
     * Writes into this bridge's temp map, the same map pages read with tempStorage get. A write
     * under "stats_progress_urls" also triggers webContext.onProgressUrlsChanged().
     */
    public void putStorageValue(String key, Object value) {
        if (tempStorageAction != null) {
            ((StorageAction) tempStorageAction).putValue(key, value);
        }
    }

    /**
     * Remembers one JS callback name per event name. A later subscribe to the same event replaces
     * the earlier name. The page gets no callback from this action, and it returns "".
     */
    private class SubscribeEventAction implements JsCallHandler {
        private Map<String, String> callbacks = new HashMap<String, String>();
        private BridgeHost host;

        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            try {
                this.host = host;
                SafeJsonObject jsonParams = new SafeJsonObject(params);
                String event = jsonParams.optString("event");
                String cb = jsonParams.optString("callback");
                // An empty event is never stored, so getCallback cannot find one.
                if (!TextUtils.isEmpty(event)) {
                    callbacks.put(event, cb);
                }
                onEventFired(event, cb);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        private void onEventFired(String event, String callbackId) {
        }

        public String getCallback(String event) {
            if (callbacks.containsKey(event)) {
                return callbacks.get(event);
            }
            return null;
        }

        public void clearBackCallback() {
            try {
                callbacks.remove("back");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * isShow and title are optional and applied one after the other in one try. If getBoolean
     * throws, the title step is skipped too. The page gets no callback.
     */
    private JsCallHandler setTitleAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host,
                                     final String action, final String callbackId, final String params) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SafeJsonObject para = new SafeJsonObject(params);
                        if (para.has("isShow")) {
                            boolean isShow = para.getBoolean("isShow");
                            host.setTitleVisible(isShow);
                        }
                        if (para.has("title")) {
                            String title = para.optString("title", "");
                            host.setTitle(title);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return "";
        }
    };

    /**
     * Type 0 sets the left item's text and type 1 the right item's. Any other value, including a
     * missing type (-1), only warns. No callback is sent.
     */
    private JsCallHandler setNavBarAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host,
                                     final String action, final String callbackId, final String params) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SafeJsonObject para = new SafeJsonObject(params);
                        int type = para.optInt("type", -1);
                        if (type == 0) {
                            String txt = para.optString("text", "");
                            host.setNavLeft(txt);
                        } else if (type == 1) {
                            String txt = para.optString("text", "");
                            host.setNavRight(txt);
                        } else {
                            Preconditions2.warn("setNavBar type is error. type: " + type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return "";
        }
    };

    /**
     * Type 0 closes the current activity. Every other value, including an invalid one that was
     * only logged, opens a new SPWebActivity under the same manager key, with title, url, button
     * texts and params taken from the request.
     */
    private JsCallHandler handleWebViewAction = new JsCallHandler() {
        private final String tag = "SPHandleWebViewAction";

        @SuppressWarnings("ConstantConditions")
        @Override
        public String resolveRequest(final BridgeHost host,
                                     final String action, final String callbackId, final String params) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SafeJsonObject para = new SafeJsonObject(params);
                        int type = para.optInt("type", -1);
                        if (type != 0 && type != 1) {
                            Logger2.debug(tag, "handleWebView type is invalid. type=" + type);
                        }
                        if (type == 0) {
                            host.closeActivity();
                        } else {
                            String title = para.optString("title");
                            String url = para.optString("url");
                            String left = para.optString("left");
                            String right = para.optString("right");
                            String param = para.optString("params");

                            // This local params shadows the request string, which is no longer
                            // needed because para already holds it parsed.
                            WebPageParams params = new WebPageParams();
                            params.setTitle(title);
                            params.setUrl(url);
                            params.setLeftText(left);
                            params.setRightText(right);
                            params.setParams(param);
                            SPWebActivity.start(host.getActivity(), params, host.getManagerKey());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return "";
        }
    };

    /**
     * The latest host is kept in a field shared by all calls, because showDialog and the button
     * callbacks read it later. Only type 0 shows a dialog; any other type is ignored and no
     * callback is sent.
     */
    private JsCallHandler showMsgDialogAction = new JsCallHandler() {
        private BridgeHost host;

        @Override
        public String resolveRequest(BridgeHost host, String action, final String callbackId, final String params) {
            try {
                this.host = host;
                SafeJsonObject para = new SafeJsonObject(params);
                int type = para.optInt("type", -1);
                if (type == 0) {
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(callbackId, params);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        // Builds a MessageDialog from title, msg, gravity and a buttons array of {text,
        // callbackName}. Only the first two buttons are used. The first becomes btn1 and fires on
        // onPositive, the second becomes btn2 and fires on onNegative, each running its
        // callbackName with an empty payload. With an empty array the dialog gets no button texts
        // and both callbacks do nothing.
        private void showDialog(String callbackId, String params) {
            if (null == host) {
                return;
            }
            try {
                SafeJsonObject jsonObject = new SafeJsonObject(params);
                String title = jsonObject.optString("title");
                String msg = jsonObject.optString("msg");
                int gravity = jsonObject.optInt("gravity");

                JSONArray btns = jsonObject.getJSONArray("buttons");
                Preconditions2.checkNotNull(btns, "showMsgDialog:" + "0 buttons is empty");
                final ButtonSpec[] buttons = new ButtonSpec[btns.length()];
                for (int i = 0; i < btns.length(); i++) {
                    JSONObject btn = btns.getJSONObject(i);
                    buttons[i] = new ButtonSpec(btn.optString("text"),
                            btn.optString("callbackName"));
                }

                MessageDialog dialog = new MessageDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("msg", msg);
                bundle.putInt("gravity", gravity);
                if (buttons.length > 0) {
                    bundle.putString("btn1", buttons[0].text);
                }
                if (buttons.length > 1) {
                    bundle.putString("btn2", buttons[1].text);
                }
                dialog.setArguments(bundle);
                dialog.setCallback(new DialogActions.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // These length checks keep a one-button dialog from reading a second
                        // entry.
                        if (buttons.length > 0 && host != null) {
                            host.runJsCallback(buttons[0].callbackName, "");
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (buttons.length > 1 && host != null) {
                            host.runJsCallback(buttons[1].callbackName, "");
                        }
                    }
                });
                dialog.show(host.getSupportFragmentManager(), "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        class ButtonSpec {
            public String text;

            public String callbackName;

            public ButtonSpec(String text, String callbackName) {
                this.text = text;
                this.callbackName = callbackName;
            }
        }
    };

    private JsCallHandler setStatusColorAction = new SetStatusColorAction(this);

    /**
     * Only types 0 and 1 act, and both call host.onReady() first. Type 0 hides the loader. Type 1
     * sets the loader's text from content and then shows it.
     */
    private JsCallHandler showLoadingAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host,
                                     final String action, final String callbackId, final String params) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SafeJsonObject jsonObject = new SafeJsonObject(params);
                        int type = jsonObject.optInt("type", -1);
                        if (type != 1 && type != 0) {
                            return;
                        }
                        host.onReady();
                        if (type == 0) {
                            host.hideLoading();
                        } else {
                            String content = jsonObject.optString("content");
                            host.setLoadingText(content);
                            host.showLoading();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return "";
        }
    };

    /**
     * Hands a non-empty content string to host.openUrl. Empty content does nothing, and no
     * callback is sent either way.
     */
    private JsCallHandler toastAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host,
                                     final String action, final String callbackId, final String params) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SafeJsonObject target = new SafeJsonObject(params);
                        String content = target.optString("content");
                        if (!TextUtils.isEmpty(content)) {
                            host.openUrl(content);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return "";
        }
    };

    /**
     * Turns the page's payment outcome into an SPPayListenerResult, hands it to the PayRecord for
     * this host's manager key, and then echoes the request back to the page's callback. An
     * exception anywhere skips all later steps, including the page callback.
     */
    private JsCallHandler notifyPayuResultAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            try {
                Logger2.debug("SPNotifyPayuResultAction", "action=" + action + " callbackId=" + callbackId + " params=" + params);
                SafeJsonObject jsonObject = new SafeJsonObject(params);
                int code = jsonObject.optInt("code");

                JSONObject extra = jsonObject.getJSONObject("message");

                SPPayListenerResult result = new SPPayListenerResult();
                // Codes 0, 2, 3 and 4 map to SUCCESS/10000, PENDING/10001, CANCEL/10009 and
                // FAILED/10011, and all but 0 copy errorMsg. Any other code is FAILED with the
                // page's errorCode when that is non-empty, else 10003. For example, code 7 with
                // errorCode "E12" gives FAILED with "E12".
                if (code == 0) {//0 -> 成功, 2 -> 待支付
                    result.setStatus(SPPayListenerResult.ResultStatus.SUCCESS);
                    result.setErrorCode(10000);
                } else if (code == 2) {
                    result.setErrorCode(10001);
                    if (null != extra) {
                        result.setMessage(extra.optString("errorMsg"));
                    }
                    result.setStatus(SPPayListenerResult.ResultStatus.PENDING);
                } else if (code == 3) {//3 -> 用户取消
                    result.setErrorCode(10009);
                    if (null != extra) {
                        result.setMessage(extra.optString("errorMsg"));
                    }
                    result.setStatus(SPPayListenerResult.ResultStatus.CANCEL);
                } else if (code == 4) {//4 -> 失败
                    result.setErrorCode(10011);
                    if (null != extra) {
                        result.setMessage(extra.optString("errorMsg"));
                    }
                    result.setStatus(SPPayListenerResult.ResultStatus.FAILED);
                } else {
                    String errorCode = "";
                    if (null != extra) {
                        result.setMessage(extra.optString("errorMsg"));
                        errorCode = extra.optString("errorCode");
                    }
                    if (!TextUtils.isEmpty(errorCode)) {
                        result.setErrorCode(errorCode);
                    } else {
                        result.setErrorCode(10003);
                    }
                    result.setStatus(SPPayListenerResult.ResultStatus.FAILED);
                }
                // Without a record the result is only logged, not dispatched, but the page
                // callback below still runs.
                PayRecord manager = PayManager.getInstance().getRecord(host.getManagerKey());
                if (manager == null) {
                    Logger2.debug("SPNotifyPayuResultAction", "[SPNotifyPayuResultAction] manager is null. managerKey=" + host.getManagerKey());
                } else {
                    if (extra != null) {
                        result.setOrderId(extra.optString("orderId"));
                        result.setPayOrderId(extra.optString("payOrderNo"));
                        result.setPayOrderCreateTime(extra.optString("respTime"));
                        String tradeNo = extra.optString("tradeNo");
                        if (!TextUtils.isEmpty(tradeNo)) {
                            // The record is updated before it is read back, so the result carries
                            // the page's tradeNo when one was sent, and otherwise the record's
                            // existing value.
                            manager.setTradeNo(tradeNo);
                        }
                    }
                    result.setTradeNo(manager.getTradeNo());
                    manager.dispatchResult(result);
                }
                // Sends the parsed request, not the built result.
                host.runJsCallback(callbackId, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    /**
     * Backed by the DataStorage from ConfigManager, so the map-backed put below, with its
     * progress-URL notification, does not apply here.
     */
    private JsCallHandler appStorageAction = new StorageAction(ConfigManager.getStorage());

    /**
     * Wraps the map from WebDataStore.getInstance().getValues(), while tempStorageAction below
     * gets a fresh map owned by this bridge alone.
     */
    private JsCallHandler globalStorageAction = new StorageAction(WebDataStore.getInstance().getValues());

    private JsCallHandler tempStorageAction = new StorageAction(new HashMap());

    /**
     * Serves the storage actions. The request's flag picks put, get, clear, remove or
     * clearStartsWith on the wrapped DataStorage. The answer is {"code": n}, plus "value" for get,
     * and it goes to the callback and back as the return value. Code 0 is success, 1 a thrown
     * exception and 2 an unknown flag.
     */
    private class StorageAction implements JsCallHandler {

        private DataStorage storage;

        /**
         * withMap sets the map and returns the same object, because an anonymous class cannot take
         * constructor arguments. With a null map, get returns null and clear, remove and
         * clearStartsWith return false.
         */
        public StorageAction(Map map) {
            // In-memory storage backed by the given map
            storage = new DataStorage() {
                private Map values;

                public DataStorage withMap(Map values) {
                    this.values = values;
                    return this;
                }

                @Override
                public Object get(String key) {
                    Map current = values;
                    if (current != null && current.containsKey(key)) {
                        return values.get(key);
                    }
                    return null;
                }

                @Override
                public boolean clear() {
                    Map current = values;
                    if (current == null) {
                        return false;
                    }
                    current.clear();
                    return true;
                }

                @Override
                public boolean remove(String key) {
                    Map current = values;
                    if (current == null) {
                        return false;
                    }
                    current.remove(key);
                    return true;
                }

                @Override
                public void put(String key, Object value) {
                    Map current = values;
                    if (current != null) {
                        current.put(key, value);
                    }
                    // Checked even when the map is null, so the host hears about this key whether
                    // or not a value was stored.
                    if ("stats_progress_urls".equals(key)) {
                        webContext.onProgressUrlsChanged();
                    }
                }

                @Override
                public boolean clearStartsWith(String prefix) {
                    Map current = values;
                    if (current == null) {
                        return false;
                    }
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that map.remove would raise inside this loop. For example, prefix "pay_"
                    // removes "pay_a" and "pay_b" and keeps "apay". Keys are cast to String, so a
                    // non-String key throws ClassCastException.
                    Iterator iterator = current.entrySet().iterator();
                    while (iterator.hasNext()) {
                        if (((String) ((Map.Entry) iterator.next()).getKey()).startsWith(prefix)) {
                            iterator.remove();
                        }
                    }
                    return true;
                }
            }.withMap(map);
        }

        public StorageAction(DataStorage storage) {
            this.storage = storage;
        }

        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            String result = "";
            try {
                SafeJsonObject jsonParams = new SafeJsonObject(params);
                String flag = jsonParams.optString("flag");
                String key = jsonParams.optString("key");
                Object value = jsonParams.opt("value");
                // An empty flag returns "" with no callback, unlike every other outcome here.
                if (TextUtils.isEmpty(flag)) {
                    Logger2.error("SPHybridServiceHelper", action + " flag is empty.");
                    return "";
                }

                SafeJsonObject resultJson = new SafeJsonObject();
                int code = 0;
                try {
                    // Only remove and clearStartsWith check the key; put checks only the value,
                    // and get checks nothing.
                    if ("put".equals(flag)) {
                        Preconditions2.checkNotNull(value, action + ":" + "put" + " put null data");
                        storage.put(key, value);
                    } else if ("get".equals(flag)) {
                        // Example: after put with key "a" and value 5, {"flag":"get","key":"a"}
                        // answers with value 5 and code 0.
                        resultJson.put("value", storage.get(key));
                    } else if ("clear".equals(flag)) {
                        storage.clear();
                    } else if ("remove".equals(flag)) {
                        Preconditions2.checkArgument(!TextUtils.isEmpty(key), action
                                + ":" + "remove" + " key is empty");
                        storage.remove(key);
                    } else if ("clearStartsWith".equals(flag)) {
                        Preconditions2.checkArgument(!TextUtils.isEmpty(key), action
                                + ":" + "clearStartsWith" + " key is empty");
                        storage.clearStartsWith(key);
                    } else {
                        code = 2;
                        Logger2.error("SPHybridServiceHelper", action + " flag is invalide. flag: " + flag);
                    }
                } catch (Exception e) {
                    code = 1;
                    e.printStackTrace();
                }

                // A JSONException while building resultJson leaves result as "", and that is what
                // the callback and the caller then receive.
                resultJson.put("code", code);
                result = resultJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendCallbackQuietly(host, callbackId, result);
            return result;
        }

        /**
         * Called from JsBridge.putStorageValue: it stores the value with no code and no callback.
         */
        public void putValue(String key, Object value) {
            if (storage != null) {
                storage.put(key, value);
            }
        }
    }

    /**
     * Clears state for this host's manager key, then exits to the entry screen, in that order. No
     * callback is sent.
     */
    private JsCallHandler closeAllWebViewAction = new JsCallHandler() {

        @Override
        public String resolveRequest(final BridgeHost host, String action,
                                     final String callbackId, String params) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ManagerCleaner.clear(host.getActivity(), host.getManagerKey());
                    host.exitToEntry();
                }
            });
            return "";
        }
    };

    /**
     * Goes back inside the web view; no callback is sent.
     */
    private JsCallHandler goBackAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host, String action,
                                     final String callbackId, String params) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                        host.goBackInWebView();
                    }
                }
            });
            return "";
        }
    };

    /**
     * Always calls back, with {"code":0,"content":...} on success or {"code":1} on failure. It
     * calls runJsCallback directly, so an empty callbackId is passed on as well. It returns "".
     */
    private JsCallHandler saveToClipboardAction = new JsCallHandler() {
        private final String tag = "SPCopyAction";

        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            Logger2.debug(tag, "copy callbackId=" + callbackId + " params=" + params);
            JSONObject result = new JSONObject();
            try {
                SafeJsonObject jsonParams = new SafeJsonObject(params);
                String content = jsonParams.optString("content");
                ClipboardUtils.copyText(host.getActivity(), content);
                result.put("code", 0);
                result.put("content", content);
            } catch (Exception e) {
                try {
                    result.put("code", 1);
                } catch (Exception ignored) {
                }
                e.printStackTrace();
            }
            host.runJsCallback(callbackId, result.toString());
            return "";
        }
    };

    /**
     * The number travels through the args array to the permission callback, which reads it back as
     * args[0] and dials only on status 0.
     */
    private JsCallHandler dialAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host, String action,
                                     String callbackId, String params) {
            try {
                SafeJsonObject jsonParams = new SafeJsonObject(params);
                String phoneNum = jsonParams.optString("phoneNum");
                PermissionUtils.checkPermissions((FragmentActivity) host.getActivity(),
                        new String[]{},
                        "", new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onResult(int status, Object[] args) {
                                Logger2.debug("SPDialAction", "SPDialAction checkPermission status " + status);
                                if (status == 0) {
                                    String phoneNum = (String) args[0];
                                    PhoneUtils.dial(host.getActivity(), phoneNum);
                                }
                            }
                        }, new Object[]{phoneNum});
                Logger2.debug("", jsonParams.optString("phoneNum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }
    };

    /**
     * Asks for READ_CONTACTS and carries the callback id in args. On status 0 the contacts become
     * the JSON answer; on any other status the page gets only {"status": n}. Both cases add
     * status.
     */
    private JsCallHandler getContactsAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host, String action,
                                     String callbackId, String params) {
            Logger2.debug("SPGetContactsAction", "SPGetContactsAction exec");
            try {
                PermissionUtils.checkPermissions((FragmentActivity) host.getActivity(),
                        new String[]{android.Manifest.permission.READ_CONTACTS},
                        "", new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onResult(int status, Object[] args) {
                                try {
                                    String callback = (String) args[0];
                                    JSONObject result = new JSONObject();
                                    if (status == 0) {
                                        result = JsonHelper.toJsonObject(PhoneUtils.getContacts(host.getActivity()));
                                    }
                                    result.put("status", status);
                                    host.runJsCallback(callback, result.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Object[]{callbackId});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    /**
     * Answers {"value": ...} from host.getParamValue(key). The key "spall" is special: the host's
     * extra data goes to the callback as it is, and "" is returned.
     */
    private JsCallHandler getContextAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host, String action,
                                     String callbackId, String params) {
            String result = "";
            try {
                SafeJsonObject jsonParams = new SafeJsonObject(params);
                String key = jsonParams.optString("key");
                Preconditions2.checkArgument(!TextUtils.isEmpty(key), "getContext key is empty");
                if (key.equals("spall")) {
                    // Uses runJsCallback directly instead of sendCallbackQuietly, and returns
                    // before the general path.
                    host.runJsCallback(callbackId, host.getExtraData());
                    return "";
                }
                Object value = host.getParamValue(key);
                SafeJsonObject jsonResult = new SafeJsonObject();
                try {
                    jsonResult.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result = jsonResult.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCallbackQuietly(host, callbackId, result);
            return result;
        }
    };

    /**
     * Skips the call when there is no host or no callback id, and swallows anything runJsCallback
     * throws, so a failed callback never changes a handler's return value.
     */
    private static void sendCallbackQuietly(BridgeHost host, String callbackId, String result) {
        try {
            if (host != null && !TextUtils.isEmpty(callbackId)) {
                host.runJsCallback(callbackId, result);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the device info string, unwrapped, to the callback and returns the same string.
     */
    private JsCallHandler getDevInfoAction = new JsCallHandler() {
        @Override
        public String resolveRequest(final BridgeHost host, String action,
                                     String callbackId, String params) {
            String devInfo = AppQueryUtils.getDeviceInfo(host.getActivity());
            Logger2.debug("SPGetDeviceInfoAction", "SPGetDeviceInfoAction " + devInfo);
            sendCallbackQuietly(host, callbackId, devInfo);
            return devInfo;
        }
    };

    /**
     * With a locale, the answer holds langCode, langName, langISO3, countryCode and countryName;
     * for example, Locale en-US gives langCode en, langISO3 eng and countryCode US. With no locale
     * the answer is {}. Only a non-empty callback id gets a callback.
     */
    private JsCallHandler getLanguageAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            Logger2.debug("SPGetLanguageAction", "exec callbackId=" + callbackId + " params=" + params);
            Locale locale = LocaleHelper.getLocale();
            JSONObject result = new JSONObject();
            if (locale != null) {
                try {
                    result.put("langCode", locale.getLanguage());
                    result.put("langName", locale.getDisplayLanguage());
                    result.put("langISO3", locale.getISO3Language());
                    result.put("countryCode", locale.getCountry());
                    result.put("countryName", locale.getDisplayCountry());
                } catch (JSONException e) {
                }
            }
            Logger2.debug("SPGetLanguageAction", "return content=" + result.toString());
            if (!TextUtils.isEmpty(callbackId)) {
                sendCallbackQuietly(host, callbackId, result.toString());
            } else {
                Logger2.debug("SPGetLanguageAction", "getLanguage, callback is empty");
            }
            return result.toString();
        }
    };

    /**
     * The pair's first value is read as mobile and its second as wifi. Code is 0 when either is
     * connected, else 1. For example, mobile false and wifi true give code 0, isMobileConnected 0
     * and isWifiConnected 1.
     */
    private JsCallHandler isNetworkConnectedAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            Pair<Boolean, Boolean> netInfo = NetworkUtils.getConnectionState(Registry
                    .getContext());
            boolean mobileConnected = netInfo.first;

            int code = 1;
            if (mobileConnected || netInfo.second) {
                code = 0;
            }

            int mobileFlag = netInfo.first ? 1 : 0;
            int wifiFlag = netInfo.second ? 1 : 0;

            JSONObject result = new JSONObject();
            try {
                result.put("code", code);
                result.put("isMobileConnected", mobileFlag);
                result.put("isWifiConnected", wifiFlag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCallbackQuietly(host, callbackId, result.toString());
            return result.toString();
        }
    };

    /**
     * Logs content with an empty tag. No callback is sent, and it returns "".
     */
    private JsCallHandler logAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            try {
                SafeJsonObject jsonParams = new SafeJsonObject(params);
                String content = jsonParams.optString("content");
                Logger2.debug("", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    private JsCallHandler openContactsAction = new OpenContactsAction(this);

    /**
     * Sends {"content": clipboard text} straight through runJsCallback. Any exception is printed,
     * and the page then gets no answer.
     */
    private JsCallHandler getFromClipboardAction = new JsCallHandler() {
        private String tag = "SPPasteAction";

        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            Logger2.debug(tag, "pasteAction exec callBackId=" + callbackId);
            try {
                JSONObject result = new JSONObject();
                result.put("content", ClipboardUtils.pasteText(host.getActivity()));
                host.runJsCallback(callbackId, result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    /**
     * Typed as SubscribeEventAction rather than JsCallHandler, so getSubscribedCallback and
     * clearSubscriptions can reach its extra methods.
     */
    private SubscribeEventAction subscribeEventAction = new SubscribeEventAction();

    /**
     * Answers {"keyBoardHeight": h}, or "" if building the JSON fails.
     */
    private JsCallHandler getKeyBoardHeightAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            String result = "";
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("keyBoardHeight", host.getKeyboardHeight());
                result = resultJson.toString();
            } catch (JSONException e) {
            }
            sendCallbackQuietly(host, callbackId, result);
            return result;
        }
    };

    /**
     * Both values are milliseconds since boot; elapsedRealtime keeps counting in deep sleep and
     * uptimeMillis does not.
     */
    private JsCallHandler getSystemTimeAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            String result = "";
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("elapsedRealtime", SystemClock.elapsedRealtime());
                resultJson.put("uptimeMillis", SystemClock.uptimeMillis());
                result = resultJson.toString();
            } catch (JSONException e) {
            }
            sendCallbackQuietly(host, callbackId, result);
            return result;
        }
    };

    /**
     * The token is sent raw, not wrapped in JSON. A non-String value would throw
     * ClassCastException out of invokeNative.
     */
    private JsCallHandler getTokenAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            String token = (String) host.getParamValue("token");
            sendCallbackQuietly(host, callbackId, token);
            return token;
        }
    };

    /**
     * blackList entries go to AppQueryUtils.queryResolveInfos together with an empty string. The
     * answer is {"appCount": n}, with n = 0 when params are not valid JSON or the query returns
     * null.
     */
    private JsCallHandler getUpiAppCountAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            int appCount = 0;
            try {
                JSONObject object = new JSONObject(params);
                JSONArray blackList = object.optJSONArray("blackList");
                List<String> upiRequeryList = new ArrayList<String>();
                if (blackList != null) {
                    for (int i = 0; i < blackList.length(); i++) {
                        upiRequeryList.add(blackList.optString(i));
                    }
                }
                List<ResolveInfo> resolveInfoList = AppQueryUtils.queryResolveInfos(host.getActivity(),
                        "", upiRequeryList);
                if (resolveInfoList != null) {
                    appCount = resolveInfoList.size();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = new JsonHelper.JsonBuilder().put("appCount", appCount).build();
            sendCallbackQuietly(host, callbackId, result);
            return result;
        }
    };

    private JsCallHandler showUpiAppListAction = new UpiAppPopupAction(this);

    /**
     * Launches the UPI app the page selected, with the URI from upiPayPara and the class from
     * selectAppPara. On success it sends nothing to the page here. On failure it replies
     * {"errMsg": ...} at once and, outside production, shows a toast.
     */
    private JsCallHandler startPayByUpiAppAction = new JsCallHandler() {
        private String resultKey;
        private String callbackId;

        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            this.callbackId = callbackId;
            Map<String, String> map = new HashMap<>();
            map.put("payAppType", "");
            try {
                JSONObject jsonObject = new JSONObject(params);
                String uri = jsonObject.getString("upiPayPara");//启动uri
                JSONObject appInfo = jsonObject.getJSONObject("selectAppPara");

                // resultKey is read before anything is stored, so a request without it stores
                // neither value and takes the failure path.
                resultKey = jsonObject.getString("resultKey");
                PrefsHelper.putString("key_start_other_upi_app_callback", callbackId);
                PrefsHelper.putString("key_start_other_upi_app_result", resultKey);

                Intent intent = new Intent();
                intent.setData(Uri.parse("" + uri));
                String packageName = appInfo.getString("packageName");
                String activityName = appInfo.optString("activityName");
                intent.setClassName(packageName, activityName);
                // Targets inside this app are refused before the launch with request code 4.
                checkOtherApp(host.getActivity(), intent);
                host.getActivity().startActivityForResult(intent, 4);

                // The flag goes into the host params and, as a query parameter, into the stored
                // page URL.
                host.putParam("hasOpenedOtherUpiApp", 1);
                WebPageParams webPageParams = host.getWebParam();
                if (webPageParams != null) {
                    webPageParams.setUrl(IntentLauncher.appendParam(webPageParams.getUrl(),
                            "hasOpenedOtherUpiApp", "1"));
                }
                map.put("status", "success");
            } catch (Exception e) {
                e.printStackTrace();
                String responseString = new JsonHelper.JsonBuilder().put("errMsg", e.getMessage()).build();
                if (!ServerUrlManager.isProd())
                    ToastHelper.show(host.getActivity(), "openUpiAppError: " + params, Toast.LENGTH_LONG);
                host.runJsCallback(callbackId, responseString);
                map.put("status", "fail");
                map.put("msg", responseString);
            }
            // Reported on success and on failure; a failure also carries the error JSON under msg.
            host.reportEvent(map, "VE_Stub", "/Cashier/appPay/0");

            return null;
        }
    };

    /**
     * Hands the whole params object to host.injectConfig. Code 0 means success and 1 means parsing
     * or injection threw; the code goes to the callback and is returned.
     */
    private JsCallHandler setWebViewConfigAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action,
                                     String callbackId, String params) {
            JSONObject resultJson = new JSONObject();
            try {
                //set config to control web action
                host.injectConfig(new JSONObject(params));
                resultJson.put("code", 0);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    resultJson.put("code", 1);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            sendCallbackQuietly(host, callbackId, resultJson.toString());
            return resultJson.toString();
        }
    };

    /**
     * Answers only through the return value, with no JS callback. Code 0 comes with versionCode
     * and versionName when the package is found. Code 1 means the package was not found, and code
     * 1 with errMsg means the params were bad.
     */
    private JsCallHandler getAppInfoAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action,
                                     String callbackId, String params) {
            JSONObject result = new JSONObject();
            try {
                JSONObject json = new JSONObject(params);
                PackageInfo packageInfo = AppQueryUtils.getPackageInfo(host.getActivity(),
                        json.getString("packageName"));
                if (packageInfo != null) {
                    result.put("code", 0);
                    result.put("versionCode", packageInfo.versionCode);
                    result.put("versionName", packageInfo.versionName);
                } else {
                    result.put("code", 1);
                }
            } catch (Exception e) {
                try {
                    result.put("code", 1);
                    result.put("errMsg", e.getMessage());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            Logger2.debug("SPHybridServiceHelper", "getAppInfoAction: " + result.toString());
            return result.toString();
        }
    };

    /**
     * The launch runs on the UI thread, so this returns null before the intent is even built, and
     * errors reach the page from inside the Runnable. Each call overwrites the bridge's
     * lastPaytmLaunchTime.
     */
    private JsCallHandler startPayByPaytmAppAction = new JsCallHandler() {
        private String callbackId;

        @Override
        public String resolveRequest(final BridgeHost host, String action, final String callbackId, final String params) {
            lastPaytmLaunchTime = System.currentTimeMillis();
            this.callbackId = callbackId;
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    map.put("payAppType", "paytm");
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // payPara is itself a JSON string and is parsed again below. Its amount,
                        // order id, token and mid go into a Bundle, sent as the "bill" extra to a
                        // fixed component with request code 5.
                        String payPara = jsonObject.getString("payPara");
                        String resultKey = jsonObject.getString("resultKey");
                        // The callback id and result key are stored before the launch, and only
                        // after both payPara and resultKey were read.
                        PrefsHelper.putString("key_start_paytm_app_callback", callbackId);
                        PrefsHelper.putString("key_start_paytm_app_result", resultKey);
                        JSONObject payPraraJson = new JSONObject(payPara);
                        Intent intent = new Intent();
                        ComponentName tmp = null;
                        Bundle bundle = new Bundle();
                        bundle.putDouble("nativeSdkForMerchantAmount", payPraraJson.optDouble("nativeSdkForMerchantAmount"));
                        bundle.putString("orderid", payPraraJson.optString("orderid"));
                        bundle.putString("txnToken", payPraraJson.optString("txnToken"));
                        bundle.putString("mid", payPraraJson.optString("mid"));
                        tmp = new ComponentName("net.one97.paytm", "net.one97.paytm.AJRJarvisSplash");
                        intent.setComponent(tmp);
                        intent.putExtra("paymentmode", StringUtils.trimTo(payPraraJson.optString("paymentmode"), 2));
                        intent.putExtra("bill", bundle);
                        host.getActivity().startActivityForResult(intent, 5);
                        long end = System.currentTimeMillis();
                        long duration = end - lastPaytmLaunchTime;
                        map.put("status", "success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        String responseString = new JsonHelper.JsonBuilder().put("errMsg", e.getMessage()).build();
                        if (!ServerUrlManager.isProd())
                            ToastHelper.show(host.getActivity(), "openPaytmAppError: " + params, Toast.LENGTH_LONG);
                        host.runJsCallback(callbackId, responseString);
                        map.put("status", "fail");
                        map.put("msg", responseString);
                    }
                    host.reportEvent(map, "VE_Stub", "/Cashier/appPay/0");
                }
            });

            return null;
        }
    };
    /**
     * Written by each startPayByPaytmAppAction call on this bridge.
     */
    private long lastPaytmLaunchTime = 0;

    /**
     * Opens another app chosen by the page. openType 1 builds the intent from a uri, and openType
     * 2 builds it from typed extras. In both, a package alone limits the intent to that package,
     * while a package plus activityName sets an explicit component. The target goes through
     * checkOtherApp and launches with request code 6; a failure replies {"errMsg": ...} to the
     * callback.
     */
    private JsCallHandler startPayByAppAction = new JsCallHandler() {
        private String resultKey;
        private String callbackId;

        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            this.callbackId = callbackId;
            Map<String, String> map = new HashMap<>();
            map.put("payAppType", "common");
            try {
                JSONObject jsonObject = new JSONObject(params);
                // openType and resultKey are required; a missing one throws before anything is
                // stored.
                int openType = jsonObject.getInt("openType");
                resultKey = jsonObject.getString("resultKey");
                PrefsHelper.putString("key_start_app_callback", callbackId);
                PrefsHelper.putString("key_start_app_result", resultKey);

                String packageName = jsonObject.optString("packageName");
                String className = jsonObject.optString("activityName");
                Intent intent = null;
                switch (openType) {
                    case 1:
                        intent = new Intent();
                        String uri = jsonObject.optString("uri", "");
                        intent.setData(Uri.parse(uri));
                        if (!TextUtils.isEmpty(packageName)) {
                            if (TextUtils.isEmpty(className)) {
                                intent.setPackage(packageName);
                            } else {
                                intent.setComponent(new ComponentName(packageName, className));
                            }
                        }
                        break;
                    case 2:
                        // Each data entry is {type, key, val, strFlag}. With strFlag 1, val is a
                        // string to parse; otherwise boolean, int, long and double are read as
                        // JSON values. byte, short and float are always parsed from strings. For
                        // example, {"type":"int","key":"n","val":"7","strFlag":1} puts int 7 under
                        // n. Unknown types are skipped.
                        JSONArray extra = jsonObject.optJSONArray("data");
                        intent = new Intent();
                        if (extra != null) {
                            for (int i = 0; i < extra.length(); i++) {
                                JSONObject sth = extra.getJSONObject(i);
                                String type = sth.optString("type", "");
                                if ("string".equals(type)) {
                                    intent.putExtra(sth.getString("key"), sth.getString("val"));
                                } else if ("boolean".equals(type)) {
                                    int strFlag = sth.optInt("strFlag", 0);
                                    if (strFlag == 1) {
                                        intent.putExtra(sth.getString("key"), Boolean.parseBoolean(sth.getString("val")));
                                    } else {
                                        intent.putExtra(sth.getString("key"), sth.optBoolean("val"));
                                    }
                                } else if ("byte".equals(type)) {
                                    intent.putExtra(sth.getString("key"), Byte.parseByte(sth.getString("val")));
                                } else if ("char".equals(type)) {
                                    // Takes the first character. A missing val gives a space, but
                                    // an empty val makes charAt throw, and the launch takes the
                                    // failure path.
                                    intent.putExtra(sth.getString("key"), sth.optString("val", " ").charAt(0));
                                } else if ("short".equals(type)) {
                                    intent.putExtra(sth.getString("key"), Short.parseShort(sth.getString("val")));
                                } else if ("int".equals(type)) {
                                    int strFlag = sth.optInt("strFlag", 0);

                                    if (strFlag == 1) {
                                        intent.putExtra(sth.getString("key"), Integer.parseInt(sth.getString("val")));
                                    } else {
                                        intent.putExtra(sth.getString("key"), sth.getInt("val"));
                                    }
                                } else if ("long".equals(type)) {
                                    int strFlag = sth.optInt("strFlag", 0);

                                    if (strFlag == 1) {
                                        intent.putExtra(sth.getString("key"), Long.parseLong(sth.getString("val")));
                                    } else {
                                        intent.putExtra(sth.getString("key"), sth.getLong("val"));
                                    }
                                } else if ("float".equals(type)) {
                                    intent.putExtra(sth.getString("key"), Float.parseFloat(sth.getString("val")));
                                } else if ("double".equals(type)) {
                                    int strFlag = sth.optInt("strFlag", 0);

                                    if (strFlag == 1) {
                                        intent.putExtra(sth.getString("key"), Double.parseDouble(sth.getString("val")));
                                    } else {
                                        intent.putExtra(sth.getString("key"), sth.getDouble("val"));
                                    }
                                } else if ("bundle".equals(type)) {
                                    // A bundle entry's val is an array of entries with the same
                                    // types except bundle, so nesting goes only one level deep.
                                    Bundle bundle = new Bundle();
                                    JSONArray bundleArray = sth.getJSONArray("val");
                                    for (int j = 0; j < bundleArray.length(); j++) {
                                        JSONObject val = bundleArray.getJSONObject(j);
                                        String stringType = val.optString("type");
                                        if ("string".equals(stringType)) {
                                            bundle.putString(val.getString("key"), val.getString("val"));
                                        } else if ("boolean".equals(stringType)) {
                                            int strFlag = val.optInt("strFlag", 0);
                                            if (strFlag == 1) {
                                                bundle.putBoolean(val.getString("key"), Boolean.parseBoolean(val.getString("val")));
                                            } else {
                                                bundle.putBoolean(val.getString("key"), val.optBoolean("val"));
                                            }
                                        } else if ("byte".equals(stringType)) {
                                            bundle.putByte(val.getString("key"), Byte.parseByte(val.getString("val")));
                                        } else if ("char".equals(stringType)) {
                                            bundle.putChar(val.getString("key"), val.optString("val", " ").charAt(0));
                                        } else if ("short".equals(stringType)) {
                                            bundle.putShort(val.getString("key"), Short.parseShort(val.getString("val")));
                                        } else if ("int".equals(stringType)) {
                                            int strFlag = val.optInt("strFlag", 0);
                                            if (strFlag == 1) {
                                                bundle.putInt(val.getString("key"), Integer.parseInt(val.getString("val")));
                                            } else {
                                                bundle.putInt(val.getString("key"), val.getInt("val"));
                                            }
                                        } else if ("long".equals(stringType)) {
                                            int strFlag = val.optInt("strFlag", 0);
                                            if (strFlag == 1) {
                                                bundle.putLong(val.getString("key"), Long.parseLong(val.getString("val")));
                                            } else {
                                                bundle.putLong(val.getString("key"), val.getLong("val"));
                                            }
                                        } else if ("float".equals(stringType)) {
                                            bundle.putFloat(val.getString("key"), Float.parseFloat(val.getString("val")));
                                        } else if ("double".equals(stringType)) {
                                            int strFlag = val.optInt("strFlag", 0);
                                            if (strFlag == 1) {
                                                bundle.putDouble(val.getString("key"), Double.parseDouble(val.getString("val")));
                                            } else {
                                                bundle.putDouble(val.getString("key"), val.getDouble("val"));
                                            }
                                        }
                                    }
                                    intent.putExtra(sth.getString("key"), bundle);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(packageName)) {
                            if (TextUtils.isEmpty(className)) {
                                intent.setPackage(packageName);
                            } else {
                                intent.setComponent(new ComponentName(packageName, className));
                            }
                        }
                        break;
                    default:
                        break;
                }
                checkOtherApp(host.getActivity(), intent);
                host.getActivity().startActivityForResult(intent, 6);
                map.put("status", "success");
                map.put("openType", openType + "");
            } catch (Exception e) {
                e.printStackTrace();
                String responseString = new JsonHelper.JsonBuilder().put("errMsg", e.getMessage()).build();
                if (!ServerUrlManager.isProd())
                    ToastHelper.show(host.getActivity(), "openPaytmAppError: " + params, Toast.LENGTH_LONG);
                host.runJsCallback(callbackId, responseString);
                map.put("status", "fail");
                map.put("msg", responseString);
            }
            host.reportEvent(map, "VE_Stub", "/Cashier/appPay/0");

            return null;
        }
    };

    /**
     * A page opens other apps only: an intent that resolves to one of this app's own screens, which
     * the page could not reach from outside the app, is refused.
     */
    private static void checkOtherApp(Activity activity, Intent intent) {
        // Resolution uses flags 0. If nothing resolves, target is null and the check passes;
        // startActivityForResult then fails on its own.
        ResolveInfo target = activity.getPackageManager().resolveActivity(intent, 0);
        if (target != null && activity.getPackageName().equals(target.activityInfo.packageName)) {
            throw new SecurityException("not another app: " + intent.getComponent());
        }
    }

    private JsCallHandler openFileChooserAction = new JsCallHandler() {
        @Override
        public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
            try {
                PrefsHelper.putString("key_open_file_chooser", callbackId);
                JSONObject jsonObject = new JSONObject(params);
                Logger2.debug("SPHybridServiceHelper", "openFileChooserAction: " + jsonObject.toString());
                String mimeType = jsonObject.optString("mimeType", "*/*");
                boolean canMultiple = jsonObject.optBoolean("allowMultiple");
                String title = jsonObject.optString("title");
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                if (canMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, canMultiple);
                }
                host.getActivity().startActivityForResult(Intent.createChooser(intent, title), 8);
            } catch (Exception e) {

            }
            return null;
        }
    };
}
