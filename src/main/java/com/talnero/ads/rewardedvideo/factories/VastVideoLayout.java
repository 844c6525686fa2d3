/*
 * Plays a rewarded VAST video ad inside the activity's ad container and turns player events into
 * tracking-URL hits, stats events and reward callbacks. show checks the ad, resets the per-show
 * state and calls startVideo, which builds a VastPlayer, adds it to the view and starts playback.
 * The player then calls the listener made in createPlayer, which advances trackStep and calls
 * reportTracking and AdStatsReporter. trackStep, completed and resumed are shared between show and
 * those callbacks. The host forwards pause, resume, destroy and configuration changes, which reach
 * the player only once startVideo has created it.
 */
package com.talnero.ads.rewardedvideo.factories;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talnero.common.settings.Logger2;
import com.talnero.ads.video.PlayerEventListener;
import com.talnero.ads.video.VastPlayer;
import com.talnero.ads.player.vast.PlayerConfig;
import com.talnero.ads.rewardedvideo.RewardListener;
import com.talnero.ads.sharemob.download.TrackReporter;
import com.talnero.ads.sharemob.data.VideoTrackingUrls;
import com.talnero.ads.sharemob.ShareAd;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.AdContentType;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.buildinfo.R;

import java.util.ArrayList;
import java.util.List;

public class VastVideoLayout extends AbstractAdLayout {
    private static final String TAG = "AD.VastVideoLayout";

    private Activity activity;
    private ShareAd ad;
    private VastPlayer player;

    private FrameLayout container;
    private RewardListener rewardListener;
    /**
     * Set only by onComplete; it picks the click label reported in onClick.
     */
    private boolean completed;

    /**
     * Never cleared once set, so onPause logs only the first pause this instance ever sees.
     */
    private boolean paused = false;
    /**
     * One-shot guard for resume reporting; show resets it for each new ad.
     */
    private boolean resumed = false;
    /**
     * Holds the ad only when it is a NativeAd2, so the impression call in startVideo is skipped
     * for other ad types.
     */
    private NativeAd2 videoAd;
    private String requestId;
    private String placementId;
    private String creativeType;

    /**
     * 1 start , 2 firstquartile , 3 midpoint , 4 thirdquartile , 5 complete.
     */
    private int trackStep;

    /**
     * onCreate, onStart, onStop and onRestart do nothing; the player is driven only through pause,
     * resume, destroy and onConfigurationChanged.
     */
    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onRestart() {

    }

    @Override
    protected int getLayoutId() {
        // startVideo looks up adContainer in this layout, so the resource must define that view.
        return R.layout.adshonor_vast_video;
    }

    @Override
    protected int getOrientationMode(Activity activity) {
        // Locks the screen to its current orientation: landscape stays landscape, and every other
        // value, including undefined, becomes portrait.
        Configuration cfg = activity.getResources().getConfiguration();
        return cfg.orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected boolean show(Activity activity, ShareAd ad) {
        // If the ad, its data or its player config is missing, show returns false and leaves all
        // fields as they were.
        if (ad != null && ad.getAdshonorData() != null && ad.getAdshonorData().getPlayerConfig() != null) {
            this.ad = ad;
            // The registry hands out one shared instance, so state from a previous ad must be
            // cleared before a new one plays.
            completed = false;
            resumed = false;
            trackStep = 0;
            if (ad instanceof NativeAd2) {
                this.videoAd = (NativeAd2) ad;
            } else {
                this.videoAd = null;
            }
            this.rewardListener = this.ad.getRewardListener();
            // The extra data is copied onto the config before the player is built from it.
            ad.getAdshonorData().getPlayerConfig().setExtraData(ad.getAdshonorData().getExtraData());
            return startVideo(activity, ad.getAdshonorData().getPlayerConfig());
        }
        return false;
    }

    /**
     * Returns false only for a null config; once past that check it always returns true. The
     * activity must already show this layout, or findViewById returns null and addView throws.
     */
    private boolean startVideo(Activity activity, PlayerConfig playerConfig) {
        if (playerConfig == null) {
            Logger2.d(TAG, "config is null");
            return false;
        }
        this.activity = activity;

        container = this.activity.findViewById(R.id.adContainer);
        // The listener is attached while the player is created, so it is in place before attach,
        // prepare and play run.
        player = createPlayer(this.activity, playerConfig, VastPlayer.STYLE_REWARD);

        container.addView(player);

        player.setIsMute(false);
        player.attach(this.activity);
        player.prepare();
        player.play();
        // Shown is reported as soon as play is requested, not when the first frame appears.
        rewardListener.onAdShown();
        // These ids are stored here because every stats call in the player listener reads them
        // from the fields.
        placementId = ad.getPlacementId();
        requestId = ad.getRequestId();
        creativeType = "rewardvideo";
        Logger2.d(TAG, "pid-" + placementId + " rid-" + requestId + " creativeType-" + creativeType);

        if (videoAd != null) {
            videoAd.reportShown();
        }

        // A show stats event is sent for every ad type, while the reportShown impression above
        // needs a NativeAd2.
        AdStatsReporter.reportShow(placementId, requestId, creativeType, ad.getAdshonorData());
        return true;
    }

    /**
     * The anonymous listener reads ad, trackStep and the ids from this layout when each event
     * fires, not when the player is created.
     */
    private VastPlayer createPlayer(Context context, PlayerConfig playerConfig, int styleId) {
        VastPlayer player = new VastPlayer(context, styleId);
        player.setAd(playerConfig);
        player.setTrackListener(new PlayerEventListener() {

            @Override
            public void onCreativeView() {
                Logger2.d(TAG, "onCreativeView");

            }

            @Override
            public void onStart(String time) {
                Logger2.d(TAG, "onStart");
                // Each progress milestone follows the same pattern: set trackStep, hit that step's
                // URL list, then send a stats event with the step as a string and action "non".
                trackStep = 1;
                reportTracking(ad, trackStep);
                AdStatsReporter.reportVideoEvent(requestId, placementId, creativeType, trackStep + "", "non", ad.getAdshonorData());
            }

            @Override
            public void onFirstQuartile(String time) {
                trackStep = 2;
                reportTracking(ad, trackStep);
                AdStatsReporter.reportVideoEvent(requestId, placementId, creativeType, trackStep + "", "non", ad.getAdshonorData());
                Logger2.d(TAG, "onFirstQuartile");
            }

            @Override
            public void onCreativeCompanionView() {
                Logger2.d(TAG, "report onCreativeCompanionView");
                AdStatsReporter.reportCompanionShow(requestId, placementId, creativeType, "1", "middlepage",ad.getAdshonorData());
            }

            @Override
            public void onMidpoint(String time) {
                Logger2.d(TAG, "onMidpoint");
                trackStep = 3;
                reportTracking(ad, trackStep);
                AdStatsReporter.reportVideoEvent(requestId, placementId, creativeType, trackStep + "", "non", ad.getAdshonorData());
            }

            @Override
            public void onThirdQuartile(String time) {
                Logger2.d(TAG, "onThirdQuartile");
                trackStep = 4;
                reportTracking(ad, trackStep);
                AdStatsReporter.reportVideoEvent(requestId, placementId, creativeType, trackStep + "", "non", ad.getAdshonorData());
            }

            @Override
            public void onComplete(String time) {
                // completed is set before onVideoCompleted, so a click that arrives after
                // completion is labelled "tailbutton".
                completed = true;
                trackStep = 5;
                reportTracking(ad, trackStep);
                AdStatsReporter.reportVideoEvent(requestId, placementId, creativeType, trackStep + "", "non", ad.getAdshonorData());
                rewardListener.onVideoCompleted();
                Logger2.d(TAG, "onComplete");
            }

            @Override
            public void onMute(String time) {
                Logger2.d(TAG, "onMute");

            }

            @Override
            public void onUnmute(String time) {
                Logger2.d(TAG, "onUnmute");

            }

            @Override
            public void onPause(String time) {
                // Only the first pause is logged; later pauses are ignored.
                if (!paused) {
                    Logger2.d(TAG, "onPause");
                    paused = true;
                }
            }

            @Override
            public void onRewind(String time) {
                Logger2.d(TAG, "onRewind");

            }

            @Override
            public void onResume(String time) {
                // Resume is reported once per video: resume URLs go out through step 0, and the
                // stats event carries the last step reached, e.g. 3 if playback resumes after the
                // midpoint.
                if (!resumed) {
                    Logger2.d(TAG, "report onResume");

                    reportTracking(ad, 0);
                    AdStatsReporter.reportVideoEvent(requestId, placementId, creativeType, trackStep + "", "resume",ad.getAdshonorData());
                    resumed = true;
                }
            }

            @Override
            public void onFullScreen(String time) {
                Logger2.d(TAG, "onFullScreen");

            }

            @Override
            public void onExitFullScreen(String time) {
                Logger2.d(TAG, "onExitFullScreen");

            }

            @Override
            public void onExpand(String time) {
                Logger2.d(TAG, "onExpand");

            }

            @Override
            public void onCollapse(String time) {
                Logger2.d(TAG, "onCollapse");

            }

            @Override
            public void onClick(String time) {
                rewardListener.onAdClicked();
                Logger2.d(TAG, "report click");
                TrackReporter.reportUrls(ad.getAdshonorData().getClickTrackUrls(), AdContentType.VIDEO, ad.getTrackParams());
                // time must be a decimal string, or Long.parseLong throws NumberFormatException.
                // The label is "tailbutton" after completion and "cardbutton" before it.
                AdStatsReporter.reportClick(1, placementId, requestId, creativeType, ad.getAdshonorData(), 1, Long.parseLong(time), completed ? "tailbutton" : "cardbutton");
            }

            @Override
            public void onClosed(String time) {
                rewardListener.onAdClosed();
                Logger2.d(TAG, "onClosed");

            }

            @Override
            public void onSkip(String time) {
                // Skip sends no tracking URLs, only a stats event with the step reached, which is
                // 0 if this video has not seen a start yet.
                AdStatsReporter.reportVideoEvent(requestId, placementId, creativeType, trackStep + "", "skip", ad.getAdshonorData());
                Logger2.d(TAG, "onSkip");

            }

            @Override
            public void onProgress(String time) {
                Logger2.d(TAG, "onProgress");

            }

            @Override
            public void onClickCompanionView(String time) {
                Logger2.d(TAG, "report onClickCompanionView  " + time);
                TrackReporter.reportUrls(ad.getAdshonorData().getClickTrackUrls(), AdContentType.VIDEO, ad.getTrackParams());
                // A companion click hits the same click URLs but reports time 0 and the label
                // "tailnonbutton", whatever the completion state.
                AdStatsReporter.reportClick(1, placementId, requestId, creativeType, ad.getAdshonorData(), 1, 0L, "tailnonbutton");
            }

            @Override
            public void onError(String s) {
                Logger2.d(TAG, "report onError");
                // Errors only send a stats event; no tracking URLs and no reward callback are
                // involved.
                AdStatsReporter.reportError(s, requestId, placementId, creativeType, ad.getAdshonorData());

            }
        });

        return player;
    }

    @Override
    protected void pause() {
        if (player != null) {
            // A finished player is left alone, so pausing the host after completion does not touch
            // it.
            if (!player.isCompleted()) {
                player.pause();
            }
        }
    }

    @Override
    protected void resume() {
        if (player != null) {
            player.resume();
        }
    }

    @Override
    protected void destroy() {
        if (player != null) {
            // The reference is kept after release, so the later null checks in pause, resume and
            // isPlaying still pass on to the released player.
            player.release();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected boolean isPlaying() {
        // Reports false before startVideo has created a player.
        return player != null && player.isPlaying();
    }

    /**
     * Maps a step to its URL list and sends it. For example, step 3 selects the midpoint URLs and
     * step 0 the resume URLs. Any other step keeps the empty list, which is still passed to
     * TrackReporter. If the ad has no video tracking data, it logs an error and sends nothing.
     */
    private void reportTracking(ShareAd ad, int step) {
        List<String> urls = new ArrayList<>();
        VideoTrackingUrls videoTrackingUrls = ad.getAdshonorData().getVideoTrackingUrls();
        if (videoTrackingUrls == null) {
            Logger2.e(TAG, "Empty video data!");
            return;
        }

        switch (step) {
            case 0:
                urls = videoTrackingUrls.getResumeUrls();
                break;
            case 1:
                urls = videoTrackingUrls.getStartUrls();
                break;
            case 2:
                urls = videoTrackingUrls.getFirstQuartileUrls();
                break;
            case 3:
                urls = videoTrackingUrls.getMidpointUrls();
                break;
            case 4:
                urls = videoTrackingUrls.getThirdQuartileUrls();
                break;
            case 5:
                urls = videoTrackingUrls.getCompleteUrls();
                break;
            default:
                break;
        }

        TrackReporter.reportUrls(urls, AdContentType.VIDEO, ad.getTrackParams());
    }
}
