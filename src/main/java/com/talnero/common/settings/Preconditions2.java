package com.talnero.common.settings;

/**
 * Argument and state checks. The check and assert forms throw; warn only logs, so its caller goes
 * on with a default.
 */
public final class Preconditions2 {
    private static final String TAG = "Preconditions";

    private Preconditions2() {
    }

    public static void checkNotNull(Object obj) {
        checkNotNull(obj, null);
    }

    public static void checkNotNull(Object obj, String msg) {
        if (obj == null) {
            throw new NullPointerException(msg);
        }
    }

    public static void checkNotEmpty(String str) {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("empty string");
        }
    }

    public static void checkArgument(boolean expression) {
        checkArgument(expression, null);
    }

    public static void checkArgument(boolean expression, String msg) {
        if (!expression) {
            throw new IllegalArgumentException(msg);
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void assertNotNull(Object obj) {
        assertTrue(obj != null);
    }

    public static void assertTrue(boolean expression) {
        if (!expression) {
            throw new AssertionError();
        }
    }

    public static void fail(String msg) {
        throw new AssertionError(msg);
    }

    public static void warn(String msg) {
        Logger2.warn(TAG, msg);
    }
}
