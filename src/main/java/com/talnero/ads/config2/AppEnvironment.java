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

    /** How many downloads the ad downloader runs at once; 3 unless the config says. */
    public static int getDownloadThreadCount() {
        return Math.max(1, AdConfigStore.getInt(Registry.getContext(), "ad_download_threads", 3));
    }
}
