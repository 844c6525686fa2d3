/*
 * Inspects another installed package through PackageManager: its top-level asset names, its
 * declared receiver class names and its application meta-data keys. It also has helpers to get
 * that package's AssetManager and to open an XML parser from it. Each lookup scans the full
 * installed-package list for an exact package-name match. Failures are swallowed, so callers get
 * an empty list or set, or null for the AssetManager and parser, rather than an exception.
 */
package com.talnero.ads.l.manifest;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.talnero.common.util.Registry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManifestReader {
    public static String RECEIVER_TAG = "receiver";
    public static String META_DATA_TAG = "meta-data";

    public static final String MANIFEST_FILE = "AndroidManifest.xml";

    /**
     * When getPackageAssets returns null, the list call throws, the exception is swallowed and an
     * empty list comes back; only names at the asset root are listed.
     */
    public static List<String> listPackageAssets(String packageName) {
        List<String> assets = new ArrayList<String>();

        try {
            AssetManager am = getPackageAssets(packageName);
            String[] assetList = am.list("");
            for (String asset : assetList) {
                assets.add(asset);
            }
        } catch (Exception e) {
        }

        return assets;
    }

    /**
     * Scans with GET_RECEIVERS so receiver info is filled in, and stops at the first match; a
     * package with no receivers gives an empty list.
     */
    public static List<String> listReceivers(String packageName) {
        List<String> receivers = new ArrayList<String>();

        try {
            PackageManager pm = Registry.getContext().getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_RECEIVERS);

            for (PackageInfo pInfo : packages) {
                if (pInfo.packageName.equals(packageName)) {
                    if (pInfo.receivers != null) {
                        for (ActivityInfo receiver : pInfo.receivers) {
                            receivers.add(receiver.name);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }

        return receivers;
    }

    public static Set<String> getMetaDataKeys(String packageName) {
        Set<String> keys = new HashSet<String>();

        try {
            PackageManager pm = Registry.getContext().getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            // Starts as an empty Bundle so a package that is not found skips the key copy; a found
            // package with null meta-data also leaves keys empty.
            Bundle metaData = new Bundle();

            for (PackageInfo pInfo : packages) {
                if (pInfo.packageName.equals(packageName)) {
                    metaData = pInfo.applicationInfo.metaData;
                    break;
                }
            }

            if (metaData != null && !metaData.isEmpty())
                keys = metaData.keySet();

        } catch (Exception e) {
        }

        return keys;
    }

    public static XmlResourceParser openXmlParser(AssetManager am, String manifest) {
        XmlResourceParser parser = null;

        try {
            parser = am.openXmlResourceParser(manifest);
        } catch (Exception e) {
        }

        return parser;
    }

    /**
     * Unlike the other lookups, this one lets PackageManager failures propagate and catches only
     * the createPackageContext call. It returns null when no package matches or the context cannot
     * be created.
     */
    public static AssetManager getPackageAssets(String packageName) {
        AssetManager am = null;
        PackageManager pm = Registry.getContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.MATCH_DISABLED_COMPONENTS);

        for (PackageInfo pInfo : packages) {
            if (pInfo.packageName.equals(packageName)) {
                try {
                    am = Registry.getContext().createPackageContext(pInfo.packageName, 0).getAssets();
                } catch (Exception e) {
                }
            }
        }

        return am;
    }
}
