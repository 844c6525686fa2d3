/*
 * What the ad-network stand-ins (Fyber, IronSource, Audience Network, MoPub, Unity Ads) share:
 * none of these ad services can be had here. A placement fills on the main thread FILL_DELAY_MS
 * after its request unless its id is listed in the system property NO_FILL_PROPERTY; a shown ad
 * stays SHOW_MILLIS, and clickShowing() taps the ad that is showing.
 */
package adnetworks;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public final class StandInAds {
    /** Comma-separated placement ids that get no fill. */
    public static final String NO_FILL_PROPERTY = "ads.nofill";
    public static final long FILL_DELAY_MS = 200;
    public static final long SHOW_MILLIS = 3000;
    private static Runnable showingClick;

    private StandInAds() {
    }

    public static boolean isNoFill(String placementId) {
        return Arrays.asList(System.getProperty(NO_FILL_PROPERTY, "").split(",")).contains(placementId);
    }

    public static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** An ad shows: click taps it; after SHOW_MILLIS end runs and it is gone. */
    public static void show(Runnable click, final Runnable end) {
        showingClick = click;
        post(new Runnable() {
            @Override
            public void run() {
                showingClick = null;
                end.run();
            }
        }, SHOW_MILLIS);
    }

    /** Banners stay clickable while they are on screen. */
    public static void showBanner(Runnable click) {
        showingClick = click;
    }

    /** The user taps the ad that is showing; false when none is. */
    public static boolean clickShowing() {
        Runnable click = showingClick;
        if (click == null) {
            return false;
        }
        click.run();
        return true;
    }
}
