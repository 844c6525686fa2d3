package com.talnero.ads.player.vast;

import org.json.JSONObject;

/**
 * What the VAST player plays and shows: the video, its poster, the ad's title, action and landing
 * page, and the extra data ("skip_offset": seconds before the video may be closed).
 */
public class PlayerConfig {
    private final String videoUrl;
    private final String posterUrl;
    private final String title;
    private final String buttonText;
    private final String clickThroughUrl;
    private JSONObject extraData = new JSONObject();

    public PlayerConfig(String videoUrl, String posterUrl, String title, String buttonText, String clickThroughUrl) {
        this.videoUrl = videoUrl;
        this.posterUrl = posterUrl;
        this.title = title;
        this.buttonText = buttonText;
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData == null ? new JSONObject() : extraData;
    }

    /** Seconds before the video may be closed; 0: at once. */
    public int getSkipOffset() {
        return extraData.optInt("skip_offset");
    }
}
