/*
 * Sends the UPI popup's outcome back to the page through the callback id stored on
 * UpiAppPopupAction. Dismissal sends {"actionType": 0}. A selected app sends {"actionType": 1}
 * with its package and activity under selectAppPara, and a null item sends {"actionType": 2}. A
 * selection also logs a Popup_Click stats event with the reply.
 */
package com.talnero.paysdk.web;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.stats.StatsManager;
import com.talnero.paysdk.upi.UpiAppInfo;
import com.talnero.paysdk.upi.UpiAppListPopup;
import com.talnero.paysdk.utils.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UpiPopupCallback implements UpiAppListPopup.DismissListener {
    final UpiAppListTask task;

     UpiPopupCallback(UpiAppListTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss() {
        String response = new JsonHelper.JsonBuilder().put("actionType", 0).build();
        Logger2.debug("SPHybridServiceHelper", "onClose " + response);
        task.host.runJsCallback(task.popupAction.callbackId, response);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onAppSelected(UpiAppInfo item) {
        // Any exception here, including from stats or the JS callback, is swallowed, and the page
        // then hears nothing.
        try {
            JSONObject result = new JSONObject();
            if (null != item) {
                JSONObject selectApp = new JSONObject();
                selectApp.put("packageName", item.getPackageName());
                selectApp.put("activityName", item.getClassName());
                result.put("selectAppPara", selectApp);
                result.put("actionType", 1);
            } else {
                result.put("actionType", 2);
            }
            Logger2.debug("SPHybridServiceHelper", "onItemClicked " + result.toString());

            Map<String, String> map = new HashMap<>();
            map.put("result", result.toString());
            StatsManager.getInstance().onEvent(task.host.getActivity(), "Popup_Click", "/Cashier/upiPopup/ok", map);
            task.host.runJsCallback(task.popupAction.callbackId, result.toString());
        } catch (Exception e) {
        }
    }

}
