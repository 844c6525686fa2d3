package com.talnero.ads.sharemob.data;

import org.json.JSONObject;

/** The ad's web landing: the app file that the page offers, if any ("web": {"download_url"}). */
public class AdWebInfo {
    private final JSONObject json;

    AdWebInfo(JSONObject json) {
        this.json = json;
    }

    public String getDownloadUrl() {
        return json.optString("download_url");
    }
}
