/*
 * Names the three download screens and maps each to a fixed integer code, with fromCode looking up
 * a tab from its code.
 */
package com.talnero.ads.download.base;

import java.util.HashMap;
import java.util.Map;

public enum DownloadTab {
    DOWNLOAD_RESOURCES(0), DOWNLOAD_CENTER(1), DOWNLOAD_PROGRESS(2);

    private static Map<Integer, DownloadTab> BY_CODE = new HashMap<>();

    private int code;

    static {
        BY_CODE.put(0, DOWNLOAD_RESOURCES);
        BY_CODE.put(1, DOWNLOAD_CENTER);
        BY_CODE.put(2, DOWNLOAD_PROGRESS);
    }

    DownloadTab(int code) {
        this.code = code;
    }

    /**
     * A code outside 0–2 has no entry and returns null.
     */
    public static DownloadTab fromCode(int code) {
        return BY_CODE.get(code);
    }

    public int getCode() {
        return code;
    }
}
