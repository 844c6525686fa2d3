package com.talnero.beyla.store;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

public final class BeylaUploadSettings {
    private static final String PREFS_NAME = "beyla_settings";
    private static final String KEY_LAST_UPLOAD = "last_upload_time";

    private BeylaUploadSettings() {
    }

    /** When the last alarm upload started, in ms; 0 before the first. */
    public static long getLastUploadTime() {
        return new PrefStore(Registry.getContext(), PREFS_NAME).getLong(KEY_LAST_UPLOAD, 0);
    }

    public static void setLastUploadTime(long time) {
        new PrefStore(Registry.getContext(), PREFS_NAME).putLong(KEY_LAST_UPLOAD, time);
    }
}
