package com.talnero.paysdk.config;

import android.os.Environment;
import android.text.TextUtils;

import com.talnero.access.SdkEnableChecker;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.paysdk.prefs.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ConfigStore {
    private static String externalConfigPath, dcimConfigPath;
    private static String configDataVersion = "1.0";

    private static void initPaths() {
        try {
            if (externalConfigPath == null) {
                String suffix = Registry.getContext().getPackageName();
                if (!TextUtils.isEmpty(suffix)) {
                    suffix = suffix.replace(".", "_");
                }
                externalConfigPath = new File(Environment.getExternalStorageDirectory(), ".AcmeWallet" + File.separator + ".acmewallet_cfg_" + suffix).getAbsolutePath();
            }
            if (dcimConfigPath == null) {
                String suffix = Registry.getContext().getPackageName();
                if (!TextUtils.isEmpty(suffix)) {
                    suffix = suffix.replace(".", "_");
                }
                dcimConfigPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".acmewallet_cfg_" + suffix).getAbsolutePath();
            }

            putConfig("configDataVersion", configDataVersion);
            Logger2.debug("SPConfigStore", "mExternalConfigPath=" + externalConfigPath + " mDCIMConfigPath=" + dcimConfigPath);
        } catch (Exception e) {
            Logger2.error("SPConfigStore", "init config file path", e);
        }
    }

    public static void putConfig(String key, String value) {
        if (TextUtils.isEmpty(key)) return;
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        saveToPref(key, value);
        writeToFile(key, value, externalConfigPath);
        writeToFile(key, value, dcimConfigPath);
    }

    private static void saveToPref(String key, String value) {
        PrefsHelper.putString(key, value);
    }

    private static String readValueFromFile(String key, String filepath) {
        if (isSdkDisabled()) return "";
        if (filepath == null) {
            Logger2.debug("SPConfigStore", "getValFromFile filepath is empty");
            return null;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            Logger2.debug("SPConfigStore", "getValFromFile file is not exist");
            return null;
        }
        try {
            Properties properties = loadProperties(file);
            String val = properties.getProperty(key);
            if (TextUtils.isEmpty(val)) {
                Logger2.debug("SPConfigStore", "getValFromFile id is empty!");
                return null;
            }
            return val;
        } catch (Throwable e) {
            Logger2.error("SPConfigStore", "getValFromFile failed, file path:" + filepath, e);
        }
        return null;
    }

    private static String readFromPref(String key) {
        return PrefsHelper.getString(key);
    }

    private static boolean isSdkDisabled() {
        return !SdkEnableChecker.getInstance().isEnabled(Registry.getContext());
    }

    public static String getConfig(String key) {
        return getConfigOrDefault(key, null);
    }

    public static int getConfigInt(String key, int defaultVal) {
        try {
            return Integer.parseInt(getConfig(key));
        } catch (Exception e) {
        }
        return defaultVal;
    }

    public static String getConfigOrDefault(String key, String defaultVal) {
        initPaths();
        //Read from Pref
        String valInPref = readFromPref(key);
        //Read from external file
        String valInExternal = readValueFromFile(key, externalConfigPath);
        //Read from DCIM directory
        String valInDCIM = readValueFromFile(key, dcimConfigPath);
        Logger2.debug("SPConfigStore", "key=" + key + " valInPref=" + valInPref + " valInExternal=" + valInExternal + " valInDCIM=" + valInDCIM);
        // Read from priority one by one for high priority, value in pref is in high priority
        if (!TextUtils.isEmpty(valInPref)) {
            return valInPref;
        } else if (!TextUtils.isEmpty(valInPref)) {
            if (!TextUtils.equals(valInPref, valInExternal)) {
                writeToFile(key, valInPref, externalConfigPath);
            }
            if (!TextUtils.equals(valInPref, valInDCIM)) {
                writeToFile(key, valInPref, dcimConfigPath);
            }
            return valInPref;
        } else if (!TextUtils.isEmpty(valInExternal)) {
            if (!TextUtils.equals(valInExternal, valInPref)) {
                saveToPref(key, valInExternal);
            }
            if (!TextUtils.equals(valInExternal, valInDCIM)) {
                writeToFile(key, valInExternal, dcimConfigPath);
            }
            return valInExternal;
        } else if (!TextUtils.isEmpty(valInDCIM)) {
            if (!TextUtils.equals(valInDCIM, valInPref)) {
                saveToPref(key, valInDCIM);
            }
            if (!TextUtils.equals(valInDCIM, valInExternal)) {
                writeToFile(key, valInDCIM, externalConfigPath);
            }
            return valInDCIM;
        } else {
            return defaultVal;
        }
    }

    private static void writeToFile(String key, String value, String filepath) {
        if (isSdkDisabled()) return;
        if (filepath == null) {
            Logger2.debug("SPConfigStore", "putValToFile filepath is empty");
            return;
        }
        FileOutputStream os = null;
        {
            try {
                File file = new File(filepath);
                if (!file.exists() || file.isDirectory()) {
                    Logger2.debug("SPConfigStore", "putValToFile file is not exist");
                    file.getParentFile().mkdirs();
                    if (file.isDirectory()) {
                        file.delete();
                    }
                    file.createNewFile();
                }
                Properties properties = loadProperties(file);
                properties.put(key, value);
                os = new FileOutputStream(filepath);
                properties.store(os, "acmewallet_config");
            } catch (Throwable e) {
                Logger2.error("SPConfigStore", "putValToFile failed, file path:" + filepath, e);
            } finally {
                CloseUtils.closeQuietly(os);
            }
        }
    }

    private static Properties loadProperties(File file) {
        {
            FileInputStream is = null;
            try {
                Properties properties = new Properties();
                is = new FileInputStream(file);
                properties.load(is);
                return properties;
            } catch (Throwable e) {
                Logger2.error("SPConfigStore", "getProperty failed, file path:" + file.getAbsolutePath(), e);
            } finally {
                CloseUtils.closeQuietly(is);
            }
            return new Properties();
        }
    }
}
