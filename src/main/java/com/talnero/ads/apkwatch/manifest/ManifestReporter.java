package com.talnero.ads.apkwatch.manifest;

import com.talnero.ads.stats.AdStats;
import com.talnero.common.util.Registry;

import java.util.HashMap;

/** Tells the ad stats how an install command was closed. */
public final class ManifestReporter {
    private ManifestReporter() {
    }

    public static void logReport(String packageName, int portal, boolean installed, boolean timeUp, int result,
                                 int downloadSeen, int mode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg", packageName);
        params.put("portal", String.valueOf(portal));
        params.put("installed", String.valueOf(installed));
        params.put("time_up", String.valueOf(timeUp));
        params.put("result", String.valueOf(result));
        params.put("download_seen", String.valueOf(downloadSeen));
        params.put("mode", String.valueOf(mode));
        AdStats.send(Registry.getContext(), "AD_InstallReport", params);
    }
}
