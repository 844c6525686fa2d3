/*
 * Maps Android system broadcast actions to short readable keys through the static mapAction, and
 * models a key as a name with an optional suffix. An EventKey instance prints as the name alone or
 * as name#suffix, so one event name can carry a distinguishing part such as an id. The constants
 * hold the readable action keys that mapAction returns, plus a receiver tag.
 */
package com.talnero.game;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class EventKey {
    public final static String RECEIVER_TAG = "Receiver";

    public final static String ACTION_PACKAGE_ADDED = "PackageAdded";
    public final static String ACTION_PACKAGE_REPLACED = "PackageReplaced";
    public final static String ACTION_PACKAGE_REMOVED = "PackageRemoved";

    public final static String ACTION_WIFI_STATE = "WifiStateChanged";
    public final static String ACTION_NETWORK_STATE = "NetWorkStateChanged";
    public final static String ACTION_CONNECTIVITY = "Connectivity";
    public final static String ACTION_UNMOUNTED = "Unmounted";
    public final static String ACTION_MOUNTED = "Mounted";
    public final static String ACTION_POWER_CONNECTED = "PowerConnected";
    public final static String ACTION_USER_PRESENT = "UserPresent";
    public final static String ACTION_SCREEN_OFF = "ScreenOff";
    public final static String ACTION_SCREEN_ON = "ScreenOn";

    /**
     * 将系统广播的action name转成便于阅读和理解的key
     */
    public static String mapAction(final String action) {
        String realAction = action;
        // Switching on a String calls hashCode on it, so a null action throws
        // NullPointerException. Twelve system actions are covered: package added, removed and
        // replaced, the two Wi-Fi broadcasts, connectivity, media mount and unmount, power
        // connected, user present, and screen on and off.
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                realAction = ACTION_PACKAGE_ADDED;
                break;

            case Intent.ACTION_PACKAGE_REMOVED:
                realAction = ACTION_PACKAGE_REMOVED;
                break;

            case Intent.ACTION_PACKAGE_REPLACED:
                realAction = ACTION_PACKAGE_REPLACED;
                break;

            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                realAction = ACTION_WIFI_STATE;
                break;

            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                realAction = ACTION_NETWORK_STATE;
                break;

            case ConnectivityManager.CONNECTIVITY_ACTION:
                realAction = ACTION_CONNECTIVITY;
                break;

            case Intent.ACTION_MEDIA_UNMOUNTED:
                realAction = ACTION_UNMOUNTED;
                break;

            case Intent.ACTION_MEDIA_MOUNTED:
                realAction = ACTION_MOUNTED;
                break;

            case Intent.ACTION_POWER_CONNECTED:
                realAction = ACTION_POWER_CONNECTED;
                break;

            case Intent.ACTION_USER_PRESENT:
                realAction = ACTION_USER_PRESENT;
                break;

            case Intent.ACTION_SCREEN_OFF:
                realAction = ACTION_SCREEN_OFF;
                break;

            case Intent.ACTION_SCREEN_ON:
                realAction = ACTION_SCREEN_ON;
                break;
            // Any other action comes back unchanged, so callers get the raw system action string
            // for broadcasts not listed above.
            default:
                realAction = action;
                break;
        }

        return realAction;
    }

    /**
     * Both fields default to empty, so the one-argument constructor yields a key with no suffix,
     * and toString then returns the name alone.
     */
    private String name = "";
    private String suffix = "";

    public EventKey(String name) {
        this.name = name;
    }

    public EventKey(String name, String suffix) {
        this.name = name;
        // A null or empty suffix is stored as empty, so getSuffix never returns null for keys
        // built here.
        this.suffix = TextUtils.isEmpty(suffix) ? "" : suffix;
    }

    public String getName() {
        return this.name;
    }

    public String getSuffix() {
        return this.suffix;
    }

    @Override
    public String toString() {
        // For name "level_end" and suffix "3" this gives "level_end#3"; with an empty suffix it
        // gives just "level_end".
        return TextUtils.isEmpty(this.suffix) ? this.name : this.name + "#" + this.suffix;
    }
}
