package com.talnero.beyla.util;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

import java.util.UUID;

/**
 * The install's stats id: made once, then kept.
 */
public final class BeylaIdHelper {
    private static final String PREFS_NAME = "beyla_settings";
    private static final String KEY_BEYLA_ID = "beyla_id";
    private static String beylaId;

    private BeylaIdHelper() {
    }

    public static synchronized String getBeylaId() {
        if (beylaId == null) {
            PrefStore store = new PrefStore(Registry.getContext(), PREFS_NAME);
            beylaId = store.getString(KEY_BEYLA_ID);
            if (beylaId == null) {
                beylaId = UUID.randomUUID().toString().replace("-", "");
                store.putString(KEY_BEYLA_ID, beylaId);
            }
        }
        return beylaId;
    }
}
