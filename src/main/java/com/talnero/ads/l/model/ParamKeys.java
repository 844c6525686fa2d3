/*
 * String keys for request and report parameters, grouped by the banner comments into general app
 * fields, a device_info block with geo and user sub-blocks, and an app_info block. The constants
 * only name keys: which payload uses which key is decided by the code that reads them. The
 * grouping comes from position in the file alone.
 */
package com.talnero.ads.l.model;

public class ParamKeys {
    /**
     * Each value is the key itself, so changing one changes the key that every user of the
     * constant writes or looks up.
     */
    public static final String PACKAGE_NAME = "package_name";
    public static final String VERSION_NAME = "version_name";
    public static final String VERSION_CODE = "version_code";
    public static final String GP_TITLE = "gp_title";
    public static final String GP_DOWNLOAD_URL = "gp_download_url";
    public static final String GP_DOWNLOAD_SIZE = "gp_download_size";
    public static final String GP_VERSION = "gp_version";
    public static final String COMPETE_TYPE = "compete_type";
    public static final String QCCT = "qcct";
    public static final String QCCSV = "qccsv";
    public static final String APPS = "apps";
    public static final String HOT_APP = "hot_app";
    /**
     * AdSettings builds its per-package keys from the literals _portal and _installer, not from
     * these constants, so renaming here leaves those stored keys as they are.
     */
    public static final String PORTAL = "portal";
    public static final String APP_STATUS = "app_status";
    public static final String INSTALLER = "installer";
    public static final String EXCHANGE = "exchange";
    public static final String UPLOAD_STATUS = "upload_status";

    /*===================device_info===================*/
    public static final String DEVICE_INFO = "device_info";
    //{geo}
    public static final String GEO = "geo";
    /**
     * LAT, LON and STATION follow the geo marker, so by position they are the geo sub-block's
     * fields.
     */
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String STATION = "station";

    /**
     * The device_info fields resume here after the geo sub-block and run to the app_info banner,
     * mixed with keys such as request_id, cid and placements.
     */
    public static final String DEVICE_TYPE = "device_type";
    public static final String OS_TYPE = "os_type";
    public static final String OS_VER = "os_ver";
    public static final String SCREEN_WIDTH = "screen_width";
    /**
     * This is the only value in dotted, capitalised form rather than snake_case.
     */
    public static final String CPI_CONSTANTS = "CPI.Constants";
    public static final String REQUEST_ID = "request_id";

    public static final String SCREEN_HEIGHT = "screen_height";
    public static final String BRAND = "brand";
    public static final String MANUFACTURER = "manufacturer";
    public static final String DEVICE_MODEL = "device_model";
    public static final String DPI = "dpi";
    public static final String NETWORK = "network";
    public static final String MAC = "mac";
    public static final String IMEI = "imei";
    public static final String IMSI = "imsi";
    public static final String GAID = "gaid";
    public static final String ANDROID_ID = "android_id";
    public static final String TIMEZONE = "timezone";
    public static final String LANG = "lang";
    public static final String COUNTRY = "country";
    public static final String EXT = "ext";
    /**
     * Same string AdSettings uses as its literal consent preference key, though the two are not
     * linked in code.
     */
    public static final String GDPR_CONSENT = "gdpr_consent";
    public static final String SUPPORT_MRAIDJS = "support_mraidjs";
    public static final String LIMIT_AD_TRACKING = "limit_ad_tracking";
    public static final String TS = "ts";
    public static final String ENABLE_ACTION_TRACKER = "enable_action_tracker";
    public static final String DOWNLOAD_TYPE = "download_type";
    public static final String SUB_PORTAL = "sub_portal";
    public static final String RECV_TIME = "recv_time";
    public static final String DOWNLOAD_TIME = "download_time";
    public static final String INSTALL_TIME = "install_time";
    public static final String IS_RETRY = "is_retry";
    public static final String EXISTED_AD = "existed_ad";
    public static final String AD_ID = "ad_id";
    public static final String MODIFY_TIME = "modify_time";

    public static final String CID = "cid";
    public static final String PLACEMENTS = "placements";
    public static final String POS_ID = "pos_id";
    public static final String AD_COUNT = "ad_count";
    public static final String SUPPORT_VIDEO = "support_video";
    public static final String LOAD_TYPE = "load_type";
    //{user}
    public static final String USER = "user";
    public static final String USER_ID = "user_id";
    public static final String DEVICE_ID = "device_id";
    public static final String BEYLA_ID = "beyla_id";

    /*===================app_info===================*/
    public static final String APP_INFO = "app_info";
    public static final String APP_PKG = "app_pkg";
    public static final String APP_VER = "app_ver";
    public static final String APP_VERNAME = "app_vername";
    public static final String SDK_VER = "sdk_ver";
    public static final String CHANNEL = "channel";

    /**
     * These target and competition keys come after the app_info fields with no banner of their
     * own.
     */
    public static final String TARGET = "target";
    public static final String FORCED_COUNTRY = "forced_country";
    public static final String FORCED_CITY = "forced_city";

    public static final String PACKAGE_COMPETE = "package_compete";
    public static final String PACKAGE_COMPETE_LIST = "package_compete_list";
    public static final String PACKAGE_TYPE = "package_type";

}
