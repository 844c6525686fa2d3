package com.talnero.ads.config2;

/**
 * These key names are read through AdcsConfig, which supplies the interval defaults in
 * milliseconds.
 */
public class AppInfoKeys {
    public static final String fileListInfoName = "file_list_info";

    public static final String appListInfoName = "app_list_info";
    //get config, record appInfo interval time
    public static final String appsRecordIntervalTimeName = "ads_apps_record_interval_time";
    //get config, upload appInfo interval time
    public static final String appsUploadIntervalTimeName = "ads_apps_upload_interval_time";
}
