package com.talnero.ads.sharemob;

import com.talnero.ads.config.AdError2;

/** The house ads' errors; no ad is the mediation's no-fill. */
public enum AdErrorCodes {
    NO_AD(AdError2.NO_FILL, "no ad"),
    REQUEST_FAILED(2001, "ad request failed"),
    LOAD_FAILED(2002, "ad load failed"),
    INTERSTITIAL_FAILED(2003, "interstitial failed to show");

    private final int code;
    private final String message;

    AdErrorCodes(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
