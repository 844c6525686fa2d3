/*
 * Routes broadcasts by action string. The upload alarm action goes to a new upload broadcast
 * handler, and the install-completed action is read as a PackageInstaller status result. The
 * install-referrer action and any other action are ignored. For a pending user action the receiver
 * starts the installer's confirmation screen from the registry's application context, but only
 * after rejecting intents that carry a selector or resolve to this app's own activity, and after
 * stripping URI grant flags. Success and each failure status are only logged.
 */
package com.talnero.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.talnero.app.handlers.BeylaUploadHandlers;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;

public class DefaultReceiver extends BroadcastReceiver {

    private static final String TAG = "DefaultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning early here matters because a switch on a null String throws
        // NullPointerException.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        final String action = intent.getAction();
        Logger2.v(TAG, "onReceive:" + action);
        switch (action) {
            case "com.talnero.beyla.action.BEYLA_ALARM":
                // A fresh handler is made for each broadcast, so no handler state carries over
                // from one alarm to the next.
                new BeylaUploadHandlers.UploadBroadcastHandler().onReceive(context, intent);
                break;
            case "com.talnero.package.action.install_completed":
                handleApksInstalled(intent);
                break;
            // The referrer action falls into default and is consumed with no handling.
            case "com.android.vending.INSTALL_REFERRER":
            default:
                break;
        }
    }

    private void handleApksInstalled(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing EXTRA_STATUS reads as 0, which is the STATUS_SUCCESS value, so that case only
        // logs success.
        int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
        String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                // The installer needs the user to confirm, so show its screen
                Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                // The application context is used instead of the receiver's context, which is why
                // NEW_TASK is added before startActivity.
                Context appContext = Registry.getContext();
                // The confirmation is started only when it is non-null, has no selector, and does
                // not resolve to an activity in this app's own package.
                if (confirmIntent == null || opensOwnComponent(appContext, confirmIntent)) {
                    Logger2.d(TAG, "Ignore confirm intent");
                    break;
                }
                // Removing the grant flags means launching the confirmation passes on no read,
                // write, persistable or prefix URI permission.
                confirmIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(confirmIntent);
                break;
            }
            case PackageInstaller.STATUS_SUCCESS: {
                Logger2.d(TAG, "Install succeeded!");
                break;
            }
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
            case PackageInstaller.STATUS_FAILURE_ABORTED:
            case PackageInstaller.STATUS_FAILURE_INVALID:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
            case PackageInstaller.STATUS_FAILURE_STORAGE:
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
            case PackageInstaller.STATUS_FAILURE:
                // The message extra may be absent, in which case the concatenation logs the word
                // null.
                Logger2.d(TAG, "Install failed! " + status + ", " + message);
                break;
            default:
                break;
        }
    }

    /**
     * Any selector counts as a match, because resolution would follow the selector rather than the
     * target. Otherwise the intent is resolved with flags 0 and its package is compared with ours,
     * and an intent that resolves to no activity returns false.
     */
    private static boolean opensOwnComponent(Context context, Intent target) {
        if (target.getSelector() != null) {
            return true;
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(target, 0);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }
}
