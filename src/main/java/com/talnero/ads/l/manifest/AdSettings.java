/*
 * Reads and writes ad state in PrefStore-backed stores, taking the context from Registry on every
 * call. Per-package attribution data lives in the AD_TRANS_SETTINGS store under keys derived from
 * the package name. General settings live in AD_SETTINGS, and GDPR consent lives in the store
 * opened without a name.
 */
package com.talnero.ads.l.manifest;

import com.talnero.common.util.Registry;
import com.talnero.common.settings.PrefStore;

/**
 * Static helpers over PrefStore. Each call opens a new store, and no instance is cached.
 */
public class AdSettings {
    public static final String PREFS_AD_TRANS_SETTINGS = "AD_TRANS_SETTINGS";
    public static final String PREFS_AD_SETTINGS = "AD_SETTINGS";

    /**
     * Written through the single-argument PrefStore, not the AD_SETTINGS or AD_TRANS_SETTINGS
     * stores.
     */
    public static void setGdprConsent(boolean gdprConsent){
        new PrefStore(Registry.getContext()).putBoolean("gdpr_consent", gdprConsent);
    }

    public static boolean isGdprConsentGiven(){
        return new PrefStore(Registry.getContext()).getBoolean("gdpr_consent", true);
    }

    public static PrefStore getAdSettingsPrefs() {
        return new PrefStore(Registry.getContext(), PREFS_AD_SETTINGS);
    }

    /**
     * Keys in the trans store: the bare package name holds the tracked value, and the suffixes
     * _installer and _portal hold the rest. For com.example.app these keys are com.example.app,
     * com.example.app_installer and com.example.app_portal.
     */
    public static String getInstaller(String pkgName) {
        return new PrefStore(Registry.getContext(), PREFS_AD_TRANS_SETTINGS).getString(pkgName + "_installer");
    }

    public static void setPortal(String pkgName, String portal) {
        new PrefStore(Registry.getContext(), PREFS_AD_TRANS_SETTINGS).putString(pkgName + "_portal", portal);
    }

    public static String getPortal(String pkgName) {
        return new PrefStore(Registry.getContext(), PREFS_AD_TRANS_SETTINGS).getString(pkgName + "_portal");
    }

    public static void removePortal(String pkgName) {
        new PrefStore(Registry.getContext(), PREFS_AD_TRANS_SETTINGS).remove(pkgName + "_portal");
    }

    /**
     * Writes three keys in order: tracked time, portal, installer, with cid stored as the ad-id
     * part of the tracked value. Any exception stops the remaining writes and is swallowed, so
     * earlier keys can stay written while later ones are not.
     */
    public static void saveTransInfo(String pkgName, String cid, String portal, String installer) {
        try {
            setTrackedTime(pkgName, cid);
            setPortal(pkgName, portal);
            setInstaller(pkgName, installer);
        } catch (Exception e) {
        }
    }

    public static void setTrackedTime(String pkgName, String adId) {
        // The stored value is the current epoch milliseconds, an underscore and the ad id; a clock
        // reading of 1000 and ad id abc give 1000_abc.
        new PrefStore(Registry.getContext(), PREFS_AD_TRANS_SETTINGS).putString(pkgName, System.currentTimeMillis() + "_" + adId);
    }

    public static void setInstaller(String pkgName, String installer) {
        new PrefStore(Registry.getContext(), PREFS_AD_TRANS_SETTINGS).putString(pkgName + "_installer", installer);
    }

    public static void setSetting(String key, String value) {
        new PrefStore(Registry.getContext(), PREFS_AD_SETTINGS).putString(key, value);
    }

    public static String getSetting(String key) {
        return new PrefStore(Registry.getContext(), PREFS_AD_SETTINGS).getString(key);
    }

    public static void removeSetting(String key) {
        new PrefStore(Registry.getContext(), PREFS_AD_SETTINGS).remove(key);
    }

    public static void setBaseStations(String value) {
        new PrefStore(Registry.getContext(), PREFS_AD_SETTINGS).putString("ad_base_stations", value);
    }

    public static String getBaseStations() {
        return new PrefStore(Registry.getContext(), PREFS_AD_SETTINGS).getString("ad_base_stations");
    }
}
