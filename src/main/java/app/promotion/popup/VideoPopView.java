/*
 * Shows the current promotion video in a small popup over the current activity and reports show
 * failures, successes and play end to VpStats. show takes the video from VideoPlayManager, checks
 * the activity, video data, URL, cache and whether a popup is already showing, then inflates the
 * layout, puts a PromotionMediaView in the frame, sizes and shows the window, and starts playback.
 * hide dismisses the popup, releases the player and reports how long the video played since show.
 * The static instance is shared state: getInstance creates it, show displays it rather than this,
 * and hide clears it.
 */
package app.promotion.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.model.TaskInfo;
import app.promotion.play.VideoPlayManager;
import app.promotion.play.VideoPlayStats;
import app.stats2.VpStats;
import app.videodownload.VideoDownloadHelper;

import com.sunit.promotionvideo.R;
import com.sunit.promotionvideo.openapi.VideoHelper;
import com.sunit.promotionvideo.openapi.VideoZygoteProvider;
import com.sunit.promotionvideo.view.PromotionMediaView;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;

public class VideoPopView extends PopupWindow implements View.OnClickListener {

    /**
     * Cleared by hide, so the next getInstance call builds a fresh popup.
     */
    public static VideoPopView instance;

    public TaskInfo videoData;

    public PromotionMediaView mediaView;
    public FrameLayout videoFrame;
    public TextView videoTitleText, appNameText;
    public LinearLayout appLayout;
    public ImageView appLogo;
    public Button downloadButton;
    /**
     * Playback position read just before show starts playing; hide measures played time from it.
     */
    public int startPosition;

    /**
     * Every call takes the class lock, and a popup is created only when none exists.
     */
    public static VideoPopView getInstance() {
        synchronized (VideoPopView.class) {
            if (instance == null) {
                synchronized (VideoPopView.class) {
                    instance = new VideoPopView();
                }
            }
        }
        return instance;
    }

    /**
     * Title, download button, app row and video frame all register this listener, so each of them
     * hands the same video to VideoPlayManager.
     */
    @Override
    public void onClick(View v) {
        VideoPlayManager.getInstance().onVideoClick(VideoZygoteProvider.getCurrentActivity(), videoData);
    }

    /**
     * x and y are passed to showAtLocation as the x and y offsets. The popup's
     * size comes from dimension resources.
     */
    public void show(int x, int y, String trigger) {
        // Read before the checks so that failure reports carry whichever video was current, even
        // if it is null.
        videoData = VideoPlayManager.getInstance().getCurrentVideo();

        // Failure codes used below: "1" no activity, "2" no video data or URL, "4" not cached, "3"
        // already showing, "5" error while showing.
        if (VideoZygoteProvider.getCurrentActivity() == null) {
            Logger2.warn("VideoPopView", "#show return, getTopActivity() = null");
            reportStatus(videoData, "fail", "1", trigger);
            return;
        }

        if (videoData == null) {
            Logger2.warn("VideoPopView", "#show return, videoData = null");
            reportStatus(videoData, "fail", "2", trigger);
            return;
        }

        String videoUrl = videoData.videoUrl;
        if (TextUtils.isEmpty(videoUrl)) {
            Logger2.warn("VideoPopView", "#show return, videoData.getVideoUrl = null");
            reportStatus(videoData, "fail", "2", trigger);
            return;
        }

        // Only a video that VideoDownloadHelper.isCached accepts for this URL is shown.
        if (!VideoDownloadHelper.isCached(videoUrl)) {
            Logger2.warn("VideoPopView", "#show return, videoCache = null");
            reportStatus(videoData, "fail", "4", trigger);
            return;
        }

        // Checks the shared instance, so a second show while it is visible reports "3" and leaves
        // the visible popup alone.
        if (instance != null && instance.isShowing()) {
            Logger2.warn("VideoPopView", "#show return, video mVideoPop.isShowing() = " + instance.isShowing());
            reportStatus(videoData, "fail", "3", trigger);
            return;
        }

        Activity activity = VideoZygoteProvider.getCurrentActivity();
        if (activity != null) {
            LayoutInflater mInflater = activity.getLayoutInflater();
            View mView = mInflater.inflate(R.layout.sunit_video_layout, null);

            videoFrame = mView.findViewById(R.id.video_frame);
            videoTitleText = mView.findViewById(R.id.video_title_text);
            appLayout = mView.findViewById(R.id.app_line);
            appLogo = mView.findViewById(R.id.app_logo_img);
            appNameText = mView.findViewById(R.id.app_name_text);
            downloadButton = mView.findViewById(R.id.app_download_btn);

            if (videoData == null) {
                Logger2.warn("VideoPopView", "#initVideoPopWindow return, videoData = null");
            } else {
                // Turns on hardware acceleration for the host activity's window before the player
                // view is added.
                VideoZygoteProvider.getCurrentActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                appNameText.setText(videoData.getAppName());
                videoData.loadImage(activity, appLogo, videoData.logoUrl);

                mediaView = new PromotionMediaView(activity);
                mediaView.setVideoData(videoData);
                mediaView.setScaleMode(1);
                mediaView.setSupportOptForWindowChange(false);
                // The player fills the whole video frame.
                mediaView.setMediaStatusCallback(new PopupMediaListener(this));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                videoFrame.addView(mediaView, params);

                setContentView(mView);

                videoTitleText.setOnClickListener(this);
                downloadButton.setOnClickListener(this);
                appLayout.setOnClickListener(this);
                videoFrame.setOnClickListener(this);
            }
        }

        // A failure while showing is reported as "5", the player is released and playback is not started.
        try {
            // The size comes from two fixed dimension resources, read through the Registry
            // context.
            setWidth(Registry.getContext().getResources().getDimensionPixelOffset(R.dimen.common_dimens_156dp));
            setHeight(Registry.getContext().getResources().getDimensionPixelOffset(R.dimen.common_dimens_166dp));

            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable());
            // An outside tap dismisses without hide(); the player stops with the popup.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mediaView != null) {
                        mediaView.release();
                    }
                }
            });
            // Anchored to the decor view with NO_GRAVITY, so x and y place the popup relative to
            // the window's top-left corner. If instance is null here, the exception lands in the
            // catch and reports "5".
            instance.showAtLocation(VideoZygoteProvider.getCurrentActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);

            Logger2.debug("VideoPopView", "#showVideoPopWindow success");
            reportStatus(videoData, "success", "", trigger);
        } catch (Exception e) {
            Logger2.debug("VideoPopView", "#showVideoPopWindow error for : %s", e.getMessage());
            reportStatus(videoData, "fail", "5", trigger);
            if (mediaView != null) {
                mediaView.release();
            }
            return;
        }

        // Stats and playback start only after the window was shown successfully.
        VideoPlayStats.getInstance().attach(mediaView);

        if (mediaView != null) {
            mediaView.setMuteState(VideoHelper.muteState);
        }
        // Taken from VideoPlayStats for this video id; hide subtracts it from the end position.
        startPosition = VideoPlayStats.getInstance().getCurrentPosition(videoData.videoId);
        mediaView.startPlay();
    }

    /**
     * Every outcome of show passes through here: error is empty on success and is one of show's
     * codes otherwise.
     */
    public final void reportStatus(TaskInfo data, String statusType, String error, String trigger) {
        VpStats.collectStvShow(Registry.getContext(), data, statusType, error, trigger);
    }

    /**
     * Does nothing unless the shared popup is showing.
     */
    public void hide(String trigger) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
            // Nulled after dismiss so that a later getInstance creates a new popup.
            instance = null;

            // dismiss has already run the listener that releases the player; this releases it
            // again directly.
            if (mediaView != null) {
                mediaView.release();
            }
            Logger2.debug("VideoPopView", "hide popWindow");

            TaskInfo videoData = this.videoData;
            int duration = VideoPlayStats.getInstance().getDuration(videoData.videoId);
            int currentPosition = VideoPlayStats.getInstance().getCurrentPosition(videoData.videoId);
            int replayCount = mediaView.getReplayCount();

            // Time played since show(), counting full loops when the video replayed
            int playDuration;
            // Example with duration 30000 and start 10000: with replayCount 0 and current 25000
            // the result is 15000; with replayCount 2 and current 5000 it is 1·30000 + 20000 +
            // 5000 = 55000.
            if (replayCount < 1) {
                playDuration = currentPosition - startPosition;
            } else {
                playDuration = (replayCount - 1) * duration + (duration - startPosition) + currentPosition;
            }
            Logger2.debug("VideoPopView", "#collectStvPlayEnd video startPosition = %s, currentPosition = %s ", startPosition, currentPosition);
            Logger2.debug("VideoPopView", "#collectStvPlayEnd video duration = %s, playDuration = %s ", duration, playDuration);

            // The played time is sent as a decimal string.
            VpStats.collectStvPlayEnd(Registry.getContext(), videoData, String.valueOf(playDuration), trigger);
        }
    }
}
