/*
 * Stand-in for Facebook Audience Network, an ad service that is not served: the native ad type the
 * image preloader skips. No Audience Network native loader is in the SDK, so none is ever made.
 */
package com.facebook.ads;

public abstract class NativeAd {
}
