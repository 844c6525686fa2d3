package com.talnero.ads.sharemob;

/** What a tracking url reports on. */
public enum AdContentType {
    NORMAL, VIDEO, OFFLINE
}
