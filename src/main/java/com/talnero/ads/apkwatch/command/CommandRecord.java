package com.talnero.ads.apkwatch.command;

/** One recorded install command: the ad app, where it came from and how often it was reported. */
public class CommandRecord {
    public String packageName;
    /** JSON: "size" of the APK, "recv_time" of the command, "import_path" where known. */
    public String payloadJson;
    public String sourceKey;
    public String unitId;
    public String extra;
    public String channel;
    public int count;
    /** 1 closes the command without a report. */
    public int mode;
    public long firstSeenTime;
    public long lastReportTime;
}
