package com.talnero.ads.sharemob.data;

/** Where the ads of a request go: ADVANCE, the advance preload. */
public enum AdvanceSource {
    ADVANCE
}
