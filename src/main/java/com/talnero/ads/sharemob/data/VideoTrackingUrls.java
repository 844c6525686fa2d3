package com.talnero.ads.sharemob.data;

import org.json.JSONObject;

import java.util.List;

/** The VAST tracking urls of a video ad's playback events. */
public class VideoTrackingUrls {
    private final JSONObject json;

    VideoTrackingUrls(JSONObject json) {
        this.json = json;
    }

    public List<String> getStartUrls() {
        return AdItem.strings(json.optJSONArray("start"));
    }

    public List<String> getFirstQuartileUrls() {
        return AdItem.strings(json.optJSONArray("first_quartile"));
    }

    public List<String> getMidpointUrls() {
        return AdItem.strings(json.optJSONArray("midpoint"));
    }

    public List<String> getThirdQuartileUrls() {
        return AdItem.strings(json.optJSONArray("third_quartile"));
    }

    public List<String> getCompleteUrls() {
        return AdItem.strings(json.optJSONArray("complete"));
    }

    public List<String> getResumeUrls() {
        return AdItem.strings(json.optJSONArray("resume"));
    }
}
