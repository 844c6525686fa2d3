/*
 * Holds the JSON field names read from the promotion data and from its nested params object.
 */
package com.talnero.promotion.core.data;

public class PromotionKeys {
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_GAME_NAME = "gameName";
    public static final String KEY_THUMB_URL = "thumbUrl";
    public static final String KEY_DOWNLOAD_URL = "downloadUrl";
    public static final String KEY_NETWORK_TYPE = "networkType";

    /**
     * impressionTime is the maximum number of dialog shows per day, compared against the per-day
     * count kept in PromotionPrefs.
     */
    public static final String KEY_IMPRESSION_TIME = "impressionTime";
    public static final String KEY_IMPRESSION_DAY = "impressionDay";
    public static final String KEY_IMPRESSION_DURATION = "impressionDuration";
    public static final String KEY_RETENTION_DAY = "retentionDay";

    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";

    /**
     * params holds a nested JSON object stored as a string; delayShowTime inside it is the show
     * delay in milliseconds.
     */
    public static final String KEY_PARAMS = "params";
    public static final String KEY_DELAY_SHOW_TIME = "delayShowTime";

    public static final String KEY_IS_DOWNLOADED_SHOW = "isDownloadedShow";
}
