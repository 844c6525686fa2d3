package com.talnero.ads.config;

/**
 * Why an ad could not be loaded or shown.
 */
public class AdError2 {
    public static final int NO_FILL = 1001;
    public static final int NOT_INITIALIZED = 1006;
    public static final int NOT_READY = 9015;

    private final int code;
    private final String message;

    public AdError2(int code) {
        this(code, null);
    }

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError2[" + code + ", " + message + "]";
    }
}
