/*
 * Holds one LogSink in a volatile static field for others to fetch with getSink, which returns
 * null until setSink has been called.
 */
package com.talnero.ads.l.logger;

public class LogFacade {
    public interface LogSink {
        void logError(String tag);

        void logDebug(String tag);

        void logDebugTagged(String tag, String content);

        void logWarning(String tag);
    }

    private static volatile LogSink sink;

    public static void setSink(LogSink sink) {
        LogFacade.sink = sink;
    }

    public static LogSink getSink() {
        return sink;
    }
}
