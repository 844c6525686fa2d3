/*
 * Builds and shows the UPI app picker. It queries the installed apps that match, leaving out the
 * page's blackList, wraps each one with a pressed-state icon, and shows them in a UpiAppListPopup
 * whose choices go back to the page through UpiPopupCallback. When no app matches, it replies
 * {"actionType": 2} to the page instead. A Popup_Show stats event records each listed package's
 * version, or an error.
 */
package com.talnero.paysdk.web;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.stats.StatsManager;
import com.talnero.paysdk.upi.UpiAppInfo;
import com.talnero.paysdk.upi.UpiAppListPopup;
import com.talnero.paysdk.utils.AppQueryUtils;
import com.talnero.paysdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UpiAppListTask implements Runnable {
    final UpiAppPopupAction popupAction;
    final String callbackId;
    final String params;
    final BridgeHost host;

     UpiAppListTask(UpiAppPopupAction action, String callbackId, String params, BridgeHost host) {
        this.popupAction = action;
        this.callbackId = callbackId;
        this.params = params;
        this.host = host;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void run() {
        // Stored on the shared action, because UpiPopupCallback reads popupAction.callbackId. A
        // later request therefore redirects the replies of a popup that is still open.
        popupAction.callbackId = callbackId;
        String errorResponse = "";
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(params);
            // onShowCallback is passed to the popup as is, not called here.
            String callback = jsonObject.optString("onShowCallback");
            JSONArray blackList = jsonObject.optJSONArray("blackList");
            List<String> upiRequeryList = new ArrayList<String>();
            if (blackList != null) {
                for (int i = 0; i < blackList.length(); i++) {
                    upiRequeryList.add(blackList.optString(i));
                }
            }
            List<ResolveInfo> upiAppList = AppQueryUtils.queryResolveInfos(host.getActivity(),
                    "", upiRequeryList);
            // A null or empty query result skips the popup and leaves the actionType 2 reply for
            // the page.
            if (upiAppList != null && upiAppList.size() > 0) {
                Activity activity = host.getActivity();
                List<UpiAppInfo> appList = new ArrayList<>();
                for (ResolveInfo resolveInfo : upiAppList) {
                    UpiAppInfo upiAppInfo = new UpiAppInfo();
                    upiAppInfo.setPackageName(resolveInfo.activityInfo.packageName);
                    upiAppInfo.setClassName(resolveInfo.activityInfo.name);
                    // Pressed icons are drawn at reduced alpha by toSelectorDrawable, and the
                    // normal state keeps the app's own icon.
                    upiAppInfo.setIcon(popupAction.toSelectorDrawable(resolveInfo.loadIcon(activity.getPackageManager()),
                            activity));
                    upiAppInfo.setName(resolveInfo.loadLabel(activity.getPackageManager()));
                    appList.add(upiAppInfo);

                    PackageInfo info = AppQueryUtils.getPackageInfo(host.getActivity(), resolveInfo.activityInfo.packageName);
                    if (info != null) {
                        // The value joins the version code, the version name and a closing brace;
                        // for example, code 120 and name "3.1" give "1203.1}". A package with no
                        // PackageInfo maps to "".
                        map.put(resolveInfo.activityInfo.packageName, "" + info.versionCode + "" + info.versionName + "}");
                    } else {
                        map.put(resolveInfo.activityInfo.packageName, "");
                    }
                }

                UpiAppListPopup popup = new UpiAppListPopup();
                popup.show(activity, appList, callback, new UpiPopupCallback(this));
            } else {
                errorResponse = new JsonHelper.JsonBuilder().put("actionType", 2).build();
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. Its message goes into the stats map, and the page
            // gets no callback on this path.
            map.put("error", e.getMessage());
            e.printStackTrace();
        }

        // Only the no-app case sets errorResponse; an empty callback id suppresses even that
        // reply.
        if (!TextUtils.isEmpty(errorResponse) && !TextUtils.isEmpty(callbackId)) {
            Logger2.debug("SPHybridServiceHelper", "other Error:  " + errorResponse);
            host.runJsCallback(callbackId, errorResponse);
        }

        // Sent on every path that reaches here, including after a JSONException.
        StatsManager.getInstance().onEvent(host.getActivity(), "Popup_Show", "/Cashier/upiPopup/0", map);
    }
}
