/*
 * Stand-in for the IronSource mediation SDK, an ad service that is not served, under the names
 * the IronSource loaders call it by; only what they call, and init, which IronSourceHelper calls.
 * Placements fill and show as adnetworks.StandInAds says: a shown ad reports that it opened and,
 * when it ends, (rewarded) its reward and its closing; a banner reports itself presented when it
 * is attached.
 */
package com.ironsource.mediationsdk.d;

/** An error: its code and message. */
public class b_2 {
    public static final int NOT_INITIALIZED = 508;
    public static final int NO_FILL = 509;
    public static final int SHOW_FAILED = 520;
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
