/*
 * Handles the openContacts bridge call. It remembers the host and the requested type, then runs a
 * permission check whose callback opens the address book screen. Type 0 makes the later result
 * callback dial the picked number through requestDial. Host and type live in fields, so the
 * callbacks see the values from the most recent call.
 */
package com.talnero.paysdk.web;

import androidx.fragment.app.FragmentActivity;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.utils.PermissionUtils;

import org.json.JSONObject;

class OpenContactsAction implements JsCallHandler {
    BridgeHost contactsHost;
    final JsBridge bridge;
    int contactsType;

    OpenContactsAction(JsBridge bridge) {
        this.bridge = bridge;
        contactsType = 0;
    }

    @Override
    public String resolveRequest(BridgeHost host, String action, String callbackId, String params) {
        contactsHost = host;
        Logger2.debug("SPOpenContactsAction", "SPOpenContactsAction exec");
        try {
            JSONObject jsonObject = new JSONObject(params);
            contactsType = jsonObject.optInt("type", 0);
            PermissionUtils.checkPermissions((FragmentActivity) contactsHost.getActivity(),
                    new String[]{},
                    "", new OpenContactsPermissionCallback(this, callbackId), new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Needs contactsHost set by resolveRequest first; the number rides in args for
     * DialPermissionCallback to read as args[0].
     */
    final void requestDial(String phoneNum) {
        PermissionUtils.checkPermissions((FragmentActivity) contactsHost.getActivity(),
                new String[]{},
                "", new DialPermissionCallback(this), new Object[]{phoneNum});
    }
}
