/*
 * Stand-in for the MoPub SDK, an ad service that is not served: only the native ad the image
 * preloader reads. No MoPub native loader is in the SDK, so none is ever made.
 */
package com.mopub.nativeads;

public abstract class StaticNativeAd {
    public abstract String getMainImageUrl();

    public abstract String getIconImageUrl();
}
