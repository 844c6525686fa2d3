package com.talnero.ads.apkwatch.config;

import com.talnero.ads.store.AdConfigStore;
import com.talnero.common.util.Registry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How install commands are reported: the "ad" config's "ad_install_report", {"type", "interval"
 * (ms a command is followed), "check_installed", "pkgs" (the packages reported once installed),
 * "window" or "window_<portal>" (ms between two reports)}.
 */
public final class ReportConfig {
    private ReportConfig() {
    }

    private static JSONObject config() {
        try {
            return new JSONObject(AdConfigStore.getString(Registry.getContext(), "ad_install_report", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** 3 follows commands without checking the installed app's import path. */
    public static int getReportType() {
        return config().optInt("type", 0);
    }

    public static long getReportInterval() {
        return config().optLong("interval", 24 * 60 * 60 * 1000L);
    }

    public static boolean isCheckInstalled() {
        return config().optBoolean("check_installed", false);
    }

    public static boolean isReportable(String packageName) {
        JSONArray pkgs = config().optJSONArray("pkgs");
        for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
            if (pkgs.optString(i).equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static long getWindow(int portal, long firstSeenTime) {
        JSONObject config = config();
        return config.optLong("window_" + portal, config.optLong("window", 60 * 60 * 1000L));
    }
}
