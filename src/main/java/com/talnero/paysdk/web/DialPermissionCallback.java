/*
 * Dials the number passed in args[0] through the host activity held by the owning
 * OpenContactsAction, and only when the permission check reports status 0; any other status does
 * nothing.
 */
package com.talnero.paysdk.web;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.utils.PermissionUtils;
import com.talnero.paysdk.utils.PhoneUtils;

class DialPermissionCallback implements PermissionUtils.PermissionCallback {
    final OpenContactsAction contactsAction;

     DialPermissionCallback(OpenContactsAction action) {
        this.contactsAction = action;
    }

    @Override
    public void onResult(int status, Object[] args) {
        Logger2.debug("SPOpenContactsAction", "onDial checkPermission status " + status);
        if (status == 0) {
            PhoneUtils.dial(contactsAction.contactsHost.getActivity(), (String) args[0]);
        }
    }
}
