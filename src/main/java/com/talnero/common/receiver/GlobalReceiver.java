/*
 * Handles system broadcasts by turning each intent's action into an event key with
 * EventKey.mapAction and, for the nine keys listed in the switch, firing the shared BeylaTracker's
 * "background" trigger; every other key is ignored.
 */
package com.talnero.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnero.beyla.BeylaTracker;
import com.talnero.common.settings.Logger2;
import com.talnero.game.EventKey;

public class GlobalReceiver extends BroadcastReceiver {

    private final static String TAG = "GlobalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an action has nothing to map, so it returns before anything is logged.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Logger2.debug(TAG, "onReceive:" + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The branch depends only on the mapped key, not on the raw action string.
        String key = EventKey.mapAction(action);
        switch (key) {
            case "PowerConnected":
            case "UserPresent":
            case "ScreenOff":
            case "ScreenOn":
            case "PackageAdded":
            case "PackageReplaced":
            case "PackageRemoved":
            case "Mounted":
            case "Unmounted":
                BeylaTracker.getInstance().trigger("background");
                break;
            default:
                break;
        }
    }
}
