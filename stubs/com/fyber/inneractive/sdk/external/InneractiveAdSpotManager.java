/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. A spot fills on the main thread after FILL_DELAY_MS unless its spot id is listed in the
 * system property NO_FILL_PROPERTY; a shown ad reports its impression at once and, after
 * SHOW_MILLIS, (rewarded) its completion and its dismissal.
 */
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdSpotManager {
    /** Comma-separated spot ids that get no fill. */
    public static final String NO_FILL_PROPERTY = "fyber.nofill";
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
