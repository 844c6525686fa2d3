package com.talnero.ads.config2;

import com.talnero.ads.store.AdConfigStore;
import com.talnero.common.util.Registry;

/** Switches of the ad SDK's environment, from the cloud config. */
public final class AppEnvironment {
    private AppEnvironment() {
    }

    /** Whether ad resources go through the new downloader (DownloadUtils); off unless the config turns it on. */
    public static boolean isEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), "ad_new_download", false);
    }
}
