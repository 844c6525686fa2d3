package com.talnero.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.common.settings.PrefStore;

/**
 * Which servers the SDK talks to.
 */
public final class EnvHelper {
    private static final String ENV_PREFS = "3b4659df5e461c5e625a2c19a9797afc";

    private EnvHelper() {
    }

    /** True when the env preference "h" is "dev": the SDK's servers are then the dev hosts. */
    public static boolean isDevHost(Context context) {
        return "dev".equalsIgnoreCase(new PrefStore(context, ENV_PREFS).getString("h", "release"));
    }

    /**
     * The server address set under key: the Java system property first, then the app's
     * meta-data; null when neither is set.
     */
    public static String getServerUrl(Context context, String key) {
        String url = System.getProperty(key);
        if (url != null) {
            return url;
        }
        url = AppInfoUtils.getMetaDataString(context, key);
        return TextUtils.isEmpty(url) ? null : url;
    }
}
