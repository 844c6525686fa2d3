/*
 * Last step of the openContacts chain. It turns the picked result into JSON, adds the permission
 * status (always 0, since only that branch creates this callback), and sends it to the page's
 * callback. When the action's type is 0 and the result has a non-empty userNumber, it first starts
 * a dial permission check for that number; the page callback is sent in either case.
 */
package com.talnero.paysdk.web;

import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.base.activity.SPBridgeActivity;
import com.talnero.paysdk.utils.JsonHelper;

import org.json.JSONObject;

class OpenContactsResultCallback implements SPBridgeActivity.ResultCallback {
    final OpenContactsPermissionCallback permissionCallback;
    final int status;

     OpenContactsResultCallback(OpenContactsPermissionCallback permissionCallback, int status) {
        this.permissionCallback = permissionCallback;
        this.status = status;
    }

    @Override
    public void onResult(Object result) {
        Logger2.debug("SPOpenContactsAction", "result: " + result);
        try {
            JSONObject jsonObject = JsonHelper.toJsonObject(result);
            jsonObject.put("status", status);
            if (permissionCallback.contactsAction.contactsType == 0) {
                String userNumber = jsonObject.optString("userNumber");
                if (!TextUtils.isEmpty(userNumber)) {
                    permissionCallback.contactsAction.requestDial(userNumber);
                }
            }
            permissionCallback.contactsAction.contactsHost.runJsCallback(permissionCallback.callbackId, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
