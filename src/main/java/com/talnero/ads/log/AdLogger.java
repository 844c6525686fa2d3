package com.talnero.ads.log;

import com.talnero.common.settings.Logger2;

/**
 * The ad SDK's log: it goes to the host's LogDelegate once AdSdk.init has one, else to Logger2.
 */
public final class AdLogger {
    private static volatile LogDelegate delegate;

    /** The host's logger, as the ad configuration hands it in. */
    public interface LogDelegate {
        boolean isDebugMode();

        int getLogLevel();

        boolean isLogEnabled();

        String getStackTraceString(Throwable tr);

        void setLogLevel(int level);

        void verbose(String tag, String msg);

        void verbose(String tag, String msg, Object... args);

        void verbose(String tag, String msg, Throwable tr);

        void verbose(String tag, Throwable tr);

        void debug(String tag, String msg);

        void debug(String tag, String msg, Object... args);

        void debug(String tag, String msg, Throwable tr);

        void debug(String tag, Throwable tr);

        void info(String tag, String msg);

        void info(String tag, String msg, Object... args);

        void info(String tag, String msg, Throwable tr);

        void info(String tag, Throwable tr);

        void warn(String tag, String msg);

        void warn(String tag, String msg, Throwable tr);

        void error(String tag, String msg);

        void error(String tag, String msg, Throwable tr);

        void fatal(String tag, String msg);
    }

    private AdLogger() {
    }

    public static void setDelegate(LogDelegate logDelegate) {
        delegate = logDelegate;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogDelegate current = delegate;
        if (current != null) {
            current.debug(tag, msg);
        } else {
            Logger2.debug(tag, msg);
        }
    }
}
