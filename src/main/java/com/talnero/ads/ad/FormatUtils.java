package com.talnero.ads.ad;

import java.util.Locale;

public final class FormatUtils {
    private FormatUtils() {
    }

    /** String.format in a fixed locale, so digits and SQL stay ASCII whatever the device language. */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
