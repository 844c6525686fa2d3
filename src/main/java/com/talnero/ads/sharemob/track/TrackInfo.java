package com.talnero.ads.sharemob.track;

import java.util.List;

/** Tracking urls kept to be sent later, with the app they report on and where they came from. */
public class TrackInfo {
    private final String packageName;
    private final List<String> trackUrls;
    private final String source;

    public TrackInfo(String packageName, List<String> trackUrls, String source) {
        this.packageName = packageName;
        this.trackUrls = trackUrls;
        this.source = source;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getTrackUrls() {
        return trackUrls;
    }

    public String getSource() {
        return source;
    }
}
