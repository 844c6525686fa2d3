/*
 * Builds the playback overlay for an interstitial video ad and switches its parts on and off as
 * the base media view reports player state. Each constructor inflates one layout, keeps references
 * to its seek bar, spinner, cover image, sound button and retry panel, and attaches it to the
 * cover layout from the base class. Player callbacks then change visibility. Playback start hides
 * the cover and spinner. Pause, completion and error bring the cover back, and an error also shows
 * the retry panel with a message chosen from the error type. No new cover load starts once one has
 * succeeded.
 */
package com.talnero.ads.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.buildinfo.R;

public class InterstitialMediaView extends BaseMediaView {

    /**
     * Set only from the image loader callback. Once it is true, loadCoverImage stops requesting
     * the cover, while a failed load leaves it false so the next call tries again.
     */
    private boolean coverLoaded = false;
    private ProgressBar seekBar, progressBar;
    private LinearLayout continueLayout;
    private TextView continueMessage;
    private ImageView coverImage, continueButton;
    private ImageView soundButton;
    private FrameLayout superVideoLayout;
    public InterstitialMediaView(Context context) {
        super(context);
        initViews(context);
    }


    public InterstitialMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InterstitialMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with no parent so its views can be looked up before the last line attaches it
        // to the base cover layout.
        ViewGroup playView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adshonor_interstitial_media_view, null);
        seekBar = playView.findViewById(R.id.min_seek);
        soundButton = playView.findViewById(R.id.img_sound);
        soundButton.setOnClickListener(soundClickListener);
        coverImage = playView.findViewById(R.id.iv_cover_image);
        progressBar = playView.findViewById(R.id.progress);
        continueLayout = playView.findViewById(R.id.continue_layout);
        continueMessage = playView.findViewById(R.id.continue_message);
        continueButton = playView.findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped when no player listener has been set yet.
                if (playerListener != null) {
                    playerListener.onContinueClick();
                }
            }
        });
        superVideoLayout = playView.findViewById(R.id.super_video_layout);
        getCoverLayout().addView(playView);
    }

    @Override
    protected boolean getFlashMode() {
        return false;
    }

    @Override
    public void setNativeAd(NativeAd2 ad) {
        super.setNativeAd(ad);
        // The extra layout is only revealed for super video creatives; the null check covers a
        // layout that has no view with that id.
        if (isSuperVideoType(ad.getCreativeType()) && superVideoLayout !=null) {
            superVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setDurationText(long d) {
    }

    @Override
    public void setDuration(int duration) {
        if (seekBar != null) {
            seekBar.setMax(duration);
        }
    }


    @Override
    public void loadCoverImage() {

        // onPlayPause, onPlayComplete and onPlayError all call this before making the cover
        // visible, so the flag keeps repeated calls from reloading an image that is already
        // loaded.
        if (coverImage != null && !coverLoaded && nativeAd != null) {
            AdImageLoader.loadImage(getContext(), nativeAd.getImageUrl(), coverImage, new AdImageLoader.ImageLoadListener() {
                @Override
                public void onLoaded(boolean success) {
                    coverLoaded = success;
                    com.talnero.common.settings.Logger2.debug("Ad.Video.InterstitialMediaView", "load cover img "+success);
                }
            });
            return;
        }
    }

    @Override
    public void updateSoundButton(boolean isShowAudio, boolean isSound) {
        if (soundButton == null) {
            return;
        }
        if (isShowAudio) {
            soundButton.setVisibility(View.VISIBLE);
            soundButton.setSelected(isSound);
        } else {
            soundButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetController() {
    }

    @Override
    public void onPlayStart() {
        seekBar.setVisibility(VISIBLE);
        coverImage.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPlayPause() {
        // getFlashMode returns false in this class, so a pause always brings the cover back over
        // the video.
        if (!getFlashMode()) {
            loadCoverImage();
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferingEnd() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPlayComplete() {
        // At the end the cover returns, and the seek bar and sound button hide; onPlayRetry or
        // player event 1 shows the sound button again.
        loadCoverImage();
        coverImage.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
        soundButton.setVisibility(View.GONE);
    }

    @Override
    protected boolean isControllerEnabled() {
        return false;
    }

    @Override
    public void onPlayError(String errorType, Throwable ex) {
        progressBar.setVisibility(View.GONE);
        // The retry panel appears over the cover, and its continue button reports through
        // playerListener.onContinueClick.
        continueLayout.setVisibility(View.VISIBLE);
        loadCoverImage();

        coverImage.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);

        String showMessage = getResources().getString(R.string.adshonor_media_player_error_wrong);
        // The IO, open-failed and network types get the network message. Any other type, including
        // null, keeps the generic message, because the equals calls are made on the literals.
        if ("error_io".equals(errorType)
                || "error_open_failed".equals(errorType)
                || "error_network".equals(errorType)) {
            showMessage = getResources().getString(R.string.adshonor_media_network_err_new_msg);
        }
        continueMessage.setText(showMessage);
    }

    @Override
    public void onBufferingUpdate(int secondProgress) {
        // Secondary progress shows the buffered amount on the same seek bar as playback progress.
        seekBar.setSecondaryProgress(secondProgress);
    }

    @Override
    public void onProgressUpdate(int totalDuration, int currentPosition) {
        // totalDuration is not used, because the maximum was already set in setDuration.
        seekBar.setProgress(currentPosition);
    }

    @Override
    public void onPlayerEvent(int what) {

        // Event code 1 shows the sound button again before the base class handles the event.
        if (what == 1) {
            soundButton.setVisibility(View.VISIBLE);
            com.talnero.common.settings.Logger2.debug("Ad.Video.InterstitialMediaView", "onEventPlaying");
        }
        super.onPlayerEvent(what);
    }

    @Override
    public void onPlayRetry() {
        // Reverses the error state: the spinner turns on, the retry panel hides and the sound
        // button returns.
        progressBar.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.GONE);
        soundButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void layoutSoundButton() {
        if (soundButton == null) {
            return;
        }
        // The cast needs the sound button's parent to be a FrameLayout. The current params are
        // changed in place and then set back so the new top-left gravity and 12dp margins are laid
        // out.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) soundButton.getLayoutParams();
        params.gravity = Gravity.TOP|Gravity.LEFT;
        params.setMargins(DensityUtils.dpToPx(12f),DensityUtils.dpToPx(12f),0,0);
        soundButton.setLayoutParams(params);
    }
}
