package com.talnero.beyla.entity;

/**
 * What the uploads say about the app the SDK runs in.
 */
public final class AppEntity {
    public static String appKey;
    public static String unitSdkVerName;
    public static String account;
    public static String portal;
    public static int sourceId;

    private AppEntity() {
    }
}
