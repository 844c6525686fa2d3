package com.talnero.ads.config;

/**
 * The error of a load, as the MoPub and Unity Ads loaders name it.
 */
public class AdException extends AdError2 {
    public AdException(int code) {
        super(code);
    }

    public AdException(int code, String message) {
        super(code, message);
    }
}
