/*
 * Second step of the openContacts chain. On permission status 0 it launches the address-book
 * bridge screen with a result callback; on any other status it sends {"status": status} to the
 * page's callback at once. Exceptions are printed and swallowed, and the page then gets no answer.
 */
package com.talnero.paysdk.web;

import androidx.fragment.app.FragmentActivity;

import com.talnero.paysdk.base.activity.SPBridgeActivity;
import com.talnero.paysdk.utils.PermissionUtils;

import org.json.JSONObject;

class OpenContactsPermissionCallback implements PermissionUtils.PermissionCallback {
    final OpenContactsAction contactsAction;
    final String callbackId;

     OpenContactsPermissionCallback(OpenContactsAction action, String callbackId) {
        this.contactsAction = action;
        this.callbackId = callbackId;
    }

    @Override
    public void onResult(int status, Object[] args) {
        try {
            if (status == 0) {
                SPBridgeActivity.launch((FragmentActivity) contactsAction.contactsHost.getActivity(), "openAddressBook", null,
                        new OpenContactsResultCallback(this, status));
            } else {
                JSONObject result = new JSONObject();
                result.put("status", status);
                contactsAction.contactsHost.runJsCallback(callbackId, result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
