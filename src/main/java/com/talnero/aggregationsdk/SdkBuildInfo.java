package com.talnero.aggregationsdk;

public final class SdkBuildInfo {
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 212;
    public static final String VERSION_NAME = "2.1.2.1";
    public static final String PACKAGE_NAME = "com.talnero.aggregationsdk";
    public static final String BUILD_TYPE = "release";

    public static final boolean IS_DEBUG = false;
}
