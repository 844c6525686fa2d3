package com.talnero.aggregationsdk.libhelper;

/**
 * The third-party libraries that ThirdLibraryManager starts: the classes that must be present, and
 * the helper whose static init(Application) starts the library.
 */
enum ThirdLibInitializeEnum {
    ADJUST("Adjust", "com.talnero.aggregationsdk.libhelper.AdjustInitHelper", "com.adjust.sdk.Adjust"),
    APPSFLYER("AppsFlyer", "com.talnero.helper.AppsFlyerInitHelper", "com.appsflyer.AppsFlyerLib"),
    FACEBOOK("Facebook", "com.talnero.helper.FacebookInitHelper", "com.facebook.FacebookSdk"),
    FLURRY("Flurry", "com.talnero.helper.FlurryInitHelper", "com.flurry.android.FlurryAgent"),
    GOOGLE_REFERRER("GoogleReferrer", "com.talnero.helper.GoogleReferrerInitHelper",
            "com.android.installreferrer.api.InstallReferrerClient");

    final String tag;
    final String initHelperClazz;
    final String[] necessaryClazzNames;
    boolean isSupport;
    boolean isSucceedInvokeInitMethod;
    private boolean hasNecessaryClazz;

    ThirdLibInitializeEnum(String tag, String initHelperClazz, String... necessaryClazzNames) {
        this.tag = tag;
        this.initHelperClazz = initHelperClazz;
        this.necessaryClazzNames = necessaryClazzNames;
    }

    void setInitializeBaseInfo(boolean hasNecessaryClazz) {
        this.hasNecessaryClazz = hasNecessaryClazz;
    }

    void setInitializeInvokeResult(boolean succeeded) {
        isSucceedInvokeInitMethod = succeeded;
    }

    String getSupportStatus() {
        if (!hasNecessaryClazz) {
            return "library missing";
        }
        return isSucceedInvokeInitMethod ? "initialized" : "init failed";
    }
}
