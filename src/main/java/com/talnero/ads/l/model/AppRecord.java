/*
 * Mutable holder for an app's identity, status, timing and tags, with plain getters and setters
 * and no validation. Both times start at 0 and tags at an empty ArrayList, so a new record returns
 * non-null tags unless setTags is given null.
 */
package com.talnero.ads.l.model;

import java.util.ArrayList;
import java.util.List;

public class AppRecord {
    private String title;
    private int status;
    private String packageName;
    private String versionName;
    private long downloadTime = 0L;
    private long installTime = 0L;
    private List<String> tags = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Returns the live list, so callers that add to it change this record; setTags likewise keeps
     * the caller's list instead of copying it.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
