package com.sunit.promotionvideo.openapi;

import com.talnero.common.settings.Logger2;

/**
 * The promotion video's entry. The video player is not joined to it yet: no promotion is ever
 * ready, and none is shown.
 */
public final class VideoHelper {
    private static final String TAG = "PromotionVideo";

    private VideoHelper() {
    }

    /** Whether a promotion is ready for the portal; logged. */
    public static boolean checkAndLog(String portalId) {
        Logger2.debug(TAG, "no promotion ready for " + portalId);
        return false;
    }

    public static void showPromotion(int adPos, int streamId, String portalId, boolean byUser) {
        Logger2.debug(TAG, "no promotion to show for " + portalId);
    }

    public static void closePromotion() {
        Logger2.debug(TAG, "no promotion to close");
    }
}
