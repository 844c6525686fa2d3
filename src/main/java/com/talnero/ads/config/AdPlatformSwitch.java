package com.talnero.ads.config;

import android.content.Context;

import com.talnero.ads.store.AdConfigStore;
import com.talnero.common.util.Registry;

/**
 * Which ad platforms the cloud config turns on. The platform states are read when the switch is
 * made and again on each refresh(); a platform the config does not name is on. Whether the switch
 * is used at all (remote config) is read live and is off by default.
 */
public final class AdPlatformSwitch {
    private static final String REMOTE_CONFIG_KEY = "ad_platform_remote_enable";
    private static final String ADMOB_KEY = "ad_platform_admob_enable";
    private static final String FB_KEY = "ad_platform_fb_enable";
    private static final String MOPUB_KEY = "ad_platform_mopub_enable";
    private static final String SHAREMOB_KEY = "ad_platform_sharemob_enable";
    private static final String LAYER_KEY = "ad_platform_layer_enable";

    private static final AdPlatformSwitch INSTANCE = new AdPlatformSwitch();

    private volatile boolean admobEnabled;
    private volatile boolean fbEnabled;
    private volatile boolean mopubEnabled;
    private volatile boolean sharemobEnabled;
    private volatile boolean layerEnabled;

    private AdPlatformSwitch() {
        refresh();
    }

    public static AdPlatformSwitch getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Context context = Registry.getContext();
        admobEnabled = AdConfigStore.getBoolean(context, ADMOB_KEY, true);
        fbEnabled = AdConfigStore.getBoolean(context, FB_KEY, true);
        mopubEnabled = AdConfigStore.getBoolean(context, MOPUB_KEY, true);
        sharemobEnabled = AdConfigStore.getBoolean(context, SHAREMOB_KEY, true);
        layerEnabled = AdConfigStore.getBoolean(context, LAYER_KEY, true);
    }

    public boolean isRemoteConfigEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), REMOTE_CONFIG_KEY, false);
    }

    public boolean isAdmobEnabled() {
        return admobEnabled;
    }

    public boolean isFbEnabled() {
        return fbEnabled;
    }

    public boolean isMopubEnabled() {
        return mopubEnabled;
    }

    public boolean isSharemobEnabled() {
        return sharemobEnabled;
    }

    public boolean isLayerEnabled() {
        return layerEnabled;
    }
}
