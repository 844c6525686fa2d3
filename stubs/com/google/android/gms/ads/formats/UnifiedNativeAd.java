/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not served: only the native ad
 * types the image preloader tells apart. No AdMob loader is in the SDK, so none is ever made.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
