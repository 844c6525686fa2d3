package com.talnero.aggregationsdk;

import com.talnero.common.settings.Logger2;

public class SdkLogger {
    public static Environment2 logEnvironment = Environment2.Prod;

    public static void debug(String tag, String log) {
        if (logEnvironment == Environment2.Test || Logger2.isDebugging()) {
            android.util.Log.d(tag, log);
        }
    }

    public static void verbose(String tag, String log) {
        if (logEnvironment == Environment2.Test || Logger2.isDebugging()) {
            android.util.Log.v(tag, log);
        }
    }

}
