package com.talnero.ads.sharemob.data;

/**
 * The data of one sharemob ad.
 */
public class AdItem {
}
