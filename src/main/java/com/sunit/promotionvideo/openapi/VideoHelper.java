package com.sunit.promotionvideo.openapi;

import android.content.Context;

import app.model.TaskInfo;
import app.promotion.play.VideoPlayManager;
import app.promotion.popup.VideoPopView;
import app.stats2.VpStats;
import app.videodownload.VideoDownloadHelper;

import com.talnero.ads.sdk.AdSdk;
import com.talnero.common.util.Registry;

/**
 * The promotion video's entry for the game: whether the current video can show (it is cached),
 * the popup that plays it at the game's offsets, and its close.
 */
public final class VideoHelper {
    /** Whether the popup's video plays muted, as the game's last show asked. */
    public static boolean muteState;

    private VideoHelper() {
    }

    /** At the SDK's start: the video events go to the ad SDK's stats listener, and the video config is pulled. */
    public static void init(Context context) {
        if (AdSdk.getConfiguration() != null) {
            VideoDownloadHelper.analytics = AdSdk.getConfiguration().getStatsListener();
        }
        VideoPlayManager.getInstance().pullConfig(context);
    }

    /** Whether the current promotion video is cached, so that it can show; sent as STV_CAN_SHOW for the scene. */
    public static boolean checkAndLog(String scene) {
        TaskInfo video = VideoPlayManager.getInstance().getCurrentVideo();
        boolean canShow = video != null && VideoDownloadHelper.isCached(video.videoUrl);
        VpStats.collectStvCanShow(Registry.getContext(), canShow, scene, video);
        return canShow;
    }

    /** The popup at (x, y) from the top left of the game's window, for the scene, muted or not. */
    public static void showPromotion(int x, int y, String scene, boolean mute) {
        muteState = mute;
        VideoPopView.getInstance().show(x, y, scene);
    }

    public static void closePromotion() {
        if (VideoPopView.instance != null) {
            VideoPopView.instance.hide("close");
        }
    }
}
