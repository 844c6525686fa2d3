package com.talnero.common.settings;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Locale;

/**
 * The SDK's logger: android.util.Log behind a tag prefix and a minimum level (android.util.Log
 * priorities). init() turns debug on for a debuggable app.
 */
public final class Logger2 {
    public static boolean debugEnabled = false;
    public static boolean logEnabled = true;
    private static int logLevel = Log.INFO;
    private static String tagPrefix = "";

    private Logger2() {
    }

    public static void init(Application app, String prefix) {
        tagPrefix = prefix == null ? "" : prefix;
        debugEnabled = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debugEnabled) {
            logLevel = Log.VERBOSE;
        }
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isDebugMode() {
        return debugEnabled;
    }

    public static boolean isDebugging() {
        return debugEnabled;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLevel(int level) {
        logLevel = level;
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        if (!logEnabled || priority < logLevel) {
            return;
        }
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tagPrefix + tag, text);
    }

    private static String format(String msg, Object... args) {
        try {
            return String.format(Locale.US, msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg, Object... args) {
        println(Log.VERBOSE, tag, format(msg, args), null);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        println(Log.VERBOSE, tag, msg, tr);
    }

    public static void verbose(String tag, Throwable tr) {
        println(Log.VERBOSE, tag, null, tr);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable tr) {
        println(Log.DEBUG, tag, null, tr);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Object... args) {
        println(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        println(Log.DEBUG, tag, msg, tr);
    }

    public static void debug(String tag, Throwable tr) {
        println(Log.DEBUG, tag, null, tr);
    }

    public static void debugFormat(String tag, String msg, Object... args) {
        println(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void print(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void print(String tag, String msg, Object... args) {
        println(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    /** A debug line tagged with the label of what it reports. */
    public static void log(String tag, String msg, String label) {
        println(Log.DEBUG, tag, label + ": " + msg, null);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Object... args) {
        println(Log.INFO, tag, format(msg, args), null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        println(Log.INFO, tag, msg, tr);
    }

    public static void info(String tag, Throwable tr) {
        println(Log.INFO, tag, null, tr);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void printError(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void logException(String tag, Throwable tr) {
        println(Log.ERROR, tag, null, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void fatal(String tag, String msg) {
        println(Log.ASSERT, tag, msg, null);
    }
}
