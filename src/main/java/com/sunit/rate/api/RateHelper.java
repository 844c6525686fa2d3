package com.sunit.rate.api;

/**
 * What the game hears from the rating dialog.
 */
public final class RateHelper {
    private RateHelper() {
    }

    public interface OnRateFailListener {
        void onRateFail(int resultCode, String msg);
    }

    public interface OnRateCompleteListener {
        void onComplete();
    }
}
