package com.sunit.promotionvideo.view;

import android.app.Activity;

import app.model.TaskInfo;
import app.promotion.play.VideoPlayStats;
import app.videodownload.VideoDownloadHelper;

import com.sunit.promotionvideo.player.view.BaseMediaView;

/** The promotion video's player view: plays the video's cached file from where it was last left. */
public class PromotionMediaView extends BaseMediaView {
    private TaskInfo video;

    public PromotionMediaView(Activity activity) {
        super(activity);
    }

    public void setVideoData(TaskInfo video) {
        this.video = video;
    }

    public String getVideoId() {
        return video == null ? null : video.videoId;
    }

    public void startPlay() {
        if (video != null) {
            play(VideoDownloadHelper.getCachedPath(video.videoUrl), VideoPlayStats.getInstance().getCurrentPosition(video.videoId));
        }
    }

    @Override
    protected void onPosition(int position, int duration) {
        VideoPlayStats.getInstance().onPosition(this, position, duration);
    }
}
