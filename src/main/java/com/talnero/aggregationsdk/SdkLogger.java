/*
 * Debug and verbose logs print through android.util.Log only when environment is Test or Logger2
 * reports debugging; otherwise calls do nothing.
 */
package com.talnero.aggregationsdk;

import com.talnero.common.settings.Logger2;

public class SdkLogger {
    /**
     * Public and mutable; the Prod default keeps logging off unless Logger2 is debugging.
     */
    public static Environment2 environment = Environment2.Prod;

    public static void debug(String tag, String log) {
        if (environment == Environment2.Test || Logger2.isDebugging()) {
            android.util.Log.d(tag, log);
        }
    }

    public static void verbose(String tag, String log) {
        if (environment == Environment2.Test || Logger2.isDebugging()) {
            android.util.Log.v(tag, log);
        }
    }

}
