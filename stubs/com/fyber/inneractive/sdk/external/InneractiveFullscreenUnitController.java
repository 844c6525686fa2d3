/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. A spot fills on the main thread after FILL_DELAY_MS unless its spot id is listed in the
 * system property NO_FILL_PROPERTY; a shown ad reports its impression at once and, after
 * SHOW_MILLIS, (rewarded) its completion and its dismissal.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    public static final long SHOW_MILLIS = 3000;
    private static InneractiveFullscreenUnitController showing;
    private InneractiveFullscreenAdEventsListener eventsListener;
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentControllers.add(controller);
    }

    /** Shows the spot's ad: impression now; after SHOW_MILLIS the video completes and the ad closes. */
    public void show(Context context) {
        if (spot == null || !spot.isReady()) {
            return;
        }
        showing = this;
        eventsListener.onAdImpression(spot);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (InneractiveFullscreenVideoContentController controller : contentControllers) {
                    controller.listener.onProgress((int) SHOW_MILLIS, (int) SHOW_MILLIS);
                    controller.listener.onCompleted();
                }
                showing = null;
                eventsListener.onAdDismissed(spot);
            }
        }, SHOW_MILLIS);
    }

    /** The user taps the ad that is showing; false when none is. */
    public static boolean clickShowing() {
        InneractiveFullscreenUnitController controller = showing;
        if (controller == null) {
            return false;
        }
        controller.eventsListener.onAdClicked(controller.spot);
        return true;
    }
}
