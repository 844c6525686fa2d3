package com.talnero.paysdk.util;

import com.talnero.paysdk.core.config.ConfigManager;

/** Urls the web view does not show itself (they go to another app). */
public class UrlChecker {
    public static boolean isIntercepted(String url) {
        return ConfigManager.getInstance().getSchemeResolver().resolve(url) != null;
    }
}
