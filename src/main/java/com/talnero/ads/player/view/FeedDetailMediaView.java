/*
 * Drives the video ad on a feed detail page. It inflates an overlay into the base class's cover
 * layout. The overlay holds a sound toggle, a poster cover, a loading spinner, an error panel with
 * a continue button, two replay buttons and an end frame. Player callbacks from the base class
 * switch these views on and off. Duration, position and progress values are not drawn here; they
 * are passed to an optional FeedDetailProgressListener. The poster is fetched through showCover
 * until one load succeeds, so callers that need the cover on screen set its visibility themselves.
 */
package com.talnero.ads.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.views.VideoEndFrameView;
import com.talnero.buildinfo.R;

public class FeedDetailMediaView extends BaseMediaView {

    /**
     * Optional. Every use is null-checked, so with no listener set, duration, progress and replay
     * callbacks are simply dropped.
     */
    private FeedDetailProgressListener progressListener;

    private ImageView coverImage;
    /**
     * Set only from the image loader's result. Once true, showCover returns early without touching
     * visibility.
     */
    private boolean coverLoaded = false;
    private ImageView soundButton;
    private VideoEndFrameView endFrameView;
    private View replayButton;
    private View landReplayButton;
    private ImageView continueButton;
    private FrameLayout superVideoLayout;
    private LinearLayout continueLayout;
    private ProgressBar progressBar;
    private TextView continueMessage;


    public FeedDetailMediaView(Context context) {
        super(context);
        initViews(context);
    }

    public FeedDetailMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FeedDetailMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setFeedDetailProgressListener(FeedDetailProgressListener listener) {
        progressListener = listener;
    }

    private void initViews(Context context) {
        // Inflated with no parent and then added to the base cover layout at the end of this
        // method, so all overlay views sit on top of the video.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adshonor_feed_detail_media_view, null);

        soundButton = (ImageView) rootView.findViewById(R.id.img_sound);
        soundButton.setOnClickListener(soundClickListener);

        replayButton = rootView.findViewById(R.id.iv_replay);
        landReplayButton = rootView.findViewById(R.id.iv_land_replay);
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover_image);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        continueLayout = (LinearLayout) rootView.findViewById(R.id.continue_layout);
        continueMessage = (TextView) rootView.findViewById(R.id.continue_message);
        continueButton = (ImageView) rootView.findViewById(R.id.continue_btn);
        // The continue button lives in the error panel that showError reveals, and it restarts
        // playback the same way as the replay buttons.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPresenter != null) {
                    mediaPresenter.restart();
                }
            }
        });

        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPresenter != null) {
                    mediaPresenter.restart();
                }
                // Only this portrait replay button tells the listener about the replay; the
                // landscape replay and continue buttons only restart.
                if (progressListener != null) {
                    progressListener.onReplay();
                }
            }
        });

        landReplayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPresenter != null) {
                    mediaPresenter.restart();
                }
            }
        });
        endFrameView = (VideoEndFrameView) rootView.findViewById(R.id.fl_complete);

        superVideoLayout = (FrameLayout)rootView.findViewById(R.id.super_video_layout);

        getCoverLayout().addView(rootView);
    }

    @Override
    public void setNativeAd(final NativeAd2 ad) {
        super.setNativeAd(ad);
        // Only super-video creatives reveal the super video layout and fetch the poster at once.
        // Other creative types leave that layout as inflated.
        if(isSuperVideoType(ad.getCreativeType())){
            superVideoLayout.setVisibility(View.VISIBLE);
            showCover();
        }
    }

    @Override
    public void setDuration(int duration) {
        // The duration is not displayed by this view; the listener is its only consumer.
        if (progressListener != null) {
            progressListener.onDuration(duration);
        }
    }

    @Override
    public void showCover() {
      // An already loaded cover makes this a no-op, including leaving the image's visibility
      // unchanged, which is why several callers set VISIBLE right after calling it.
      if (coverImage == null || coverLoaded || nativeAd == null) {
            return;
        }
        coverImage.setVisibility(VISIBLE);
        AdImageLoader.loadImage(getContext(), nativeAd.getPosterUrl(), coverImage,
                new AdImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoaded(boolean result) {
                        // A failed load leaves the flag false, so the next showCover call tries
                        // the poster URL again.
                        coverLoaded = result;
                        Logger2.debug("Ad.Video.FeedDetailMediaView", "load cover img " + result);
                    }
                }
        );
    }

    @Override
    protected boolean isEndFrameVisible() {
        return endFrameView != null && endFrameView.getVisibility() == VISIBLE;
    }

    @Override
    public void onPlayerRelease() {

    }

    @Override
    public void setDurationText(long duration) {
    }

    @Override
    public void updateSoundButton(boolean enabled, boolean speakerOn) {
        if (enabled) {
            soundButton.setVisibility(VISIBLE);
            soundButton.setSelected(speakerOn);
        } else {
            soundButton.setVisibility(GONE);
        }
    }

    @Override
    public void hideCoverAndProgress() {
        coverImage.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void resetCover() {
        // getFlashMode is fixed to false in this class, so the cover is always restored here.
        if(!getFlashMode()){
            showCover();
            // Required because showCover skips setting visibility once the poster has loaded.
            coverImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void showEndFrame() {
        // The end frame is bound to the ad, position and source only when it is enabled and an ad
        // is set. Otherwise it is hidden, but the cover is still shown.
        if (endFrameView.isEnabled() && nativeAd != null) {
            endFrameView.bind(nativeAd, adPosition, adSource);
            endFrameView.setVisibility(VISIBLE);
        } else {
            endFrameView.setVisibility(GONE);
        }
        showCover();
        coverImage.setVisibility(VISIBLE);
        soundButton.setVisibility(GONE);
        if (progressListener != null) {
            // Both progress values are reported as the full duration, truncated to int, so the
            // listener sees playback as finished.
            progressListener.onPlayStart((int) getDuration(), (int) getDuration());
        }
    }

    @Override
    public void showError(String msgToShow, Throwable error) {
        progressBar.setVisibility(GONE);
        continueLayout.setVisibility(VISIBLE);
        showCover();
        coverImage.setVisibility(VISIBLE);

        String message = getResources().getString(R.string.adshonor_media_player_error_wrong);
        // Only these three error codes get the network message. Any other code, including null,
        // keeps the generic error text.
        if ("error_io".equals(msgToShow) || "error_open_failed".equals(msgToShow) || "error_network".equals(msgToShow)) {
            message = getResources().getString(R.string.adshonor_media_network_err_new_msg);
        }
        continueMessage.setText(message);
    }

    @Override
    public void onPosition(int position) {
        if (progressListener != null) {
            progressListener.onProgress(position);
        }
    }

    @Override
    public void reportPlayProgress(int adviewProgress, int videoProgress) {
        if (progressListener != null) {
            progressListener.onPlayStart(adviewProgress, videoProgress);
        }
    }

    @Override
    public void onPlayerEvent(int event) {
        // event 1: playback started
        if (event == 1) {
            Logger2.debug("Ad.Video.FeedDetailMediaView", "onEventPlaying");
        }

        super.onPlayerEvent(event);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        continueLayout.setVisibility(View.GONE);
        endFrameView.setVisibility(View.GONE);
        // The sound button is shown during loading regardless of sound state; updateSoundButton
        // can hide it again later.
        soundButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressOnly() {
        progressBar.setVisibility(VISIBLE);
        endFrameView.setVisibility(View.GONE);
    }

    public void setupReplayLayout() {
        endFrameView.setReplayWaterFall(true);
        // The first three values are converted from dp to pixels; the last, 13, is passed
        // unconverted.
        endFrameView.setReplayLayout(DensityUtils.dpToPx(78f), DensityUtils.dpToPx(6f), DensityUtils.dpToPx(78f), 13);
    }

    @Override
    public void setScaleMode(int mode) {
        super.setScaleMode(mode);
        // In crop mode the cover also crops to fill. The sound button is pushed below the status
        // bar with a top margin of 7dp plus the status bar height and a right margin of 7dp. For
        // example, a 24dp status bar puts it 31dp down.
        if (mode == scaleModeCrop) {
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cast assumes the sound button's parent in the inflated layout is a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) soundButton.getLayoutParams();
            layoutParams.setMargins(0, DensityUtils.dpToPx(7.0f) + CloseUtils.getStatusBarHeight(getContext()), DensityUtils.dpToPx(7.0f), 0);
            soundButton.setLayoutParams(layoutParams);
        }
    }
    @Override
    protected boolean getFlashMode() {
        return false;
    }
    /**
     * Receives playback figures from this view. onPlayStart is used both for live progress and for
     * the completed state set in showEndFrame.
     */
    public interface FeedDetailProgressListener {
        void onProgress(int position);

        void onPlayStart(int adviewProgress, int videoProgress);

        void onDuration(int duration);

        void onReplay();
    }
}
