package com.talnero.ads.config;

/**
 * How feed ids are written: a typed key is followed by "_i_", "_b_", "_t_" or "_p_".
 */
public final class FeedIdConfig {
    private static final String TYPE_PATTERN = "_[ibtp]_";

    private FeedIdConfig() {
    }

    /** The regex of a typed key's separator. */
    public static String getTypePattern() {
        return TYPE_PATTERN;
    }
}
