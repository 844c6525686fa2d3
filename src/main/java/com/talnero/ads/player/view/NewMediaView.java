package com.talnero.ads.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.buildinfo.R;

/**
 * Feed video view: the poster as its cover, a play button that pulses while the video waits for a
 * tap (paused or ended), a spinning loading sign, a thin progress bar and a sound button.
 */
public class NewMediaView extends BaseMediaView {
    protected ImageView coverImage;
    protected AnimView playAnimView;
    protected AnimView loadingAnimView;
    protected ProgressBar seekBar;
    protected ImageView soundButton;

    public NewMediaView(Context context) {
        super(context);
        initViews(context);
    }

    public NewMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        getCoverLayout().addView(coverImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = DensityUtils.dpToPx(48f);
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        playAnimView = new AnimView(context, pulse);
        playAnimView.setImageResource(R.drawable.adshonor_media_play);
        playAnimView.setOnClickListener(v -> mediaPresenter.restart());
        playAnimView.setVisibility(GONE);
        getCoverLayout().addView(playAnimView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimView = new AnimView(context, spin);
        loadingAnimView.setImageResource(R.drawable.adshonor_media_loading);
        loadingAnimView.setVisibility(GONE);
        getCoverLayout().addView(loadingAnimView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        seekBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.adshonor_feed_video_player_progress));
        seekBar.setVisibility(GONE);
        getCoverLayout().addView(seekBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(2f), Gravity.BOTTOM));

        soundButton = new ImageView(context);
        soundButton.setImageResource(R.drawable.adshonor_feed_sound_selector);
        soundButton.setOnClickListener(soundClickListener);
        int soundSize = DensityUtils.dpToPx(28f);
        FrameLayout.LayoutParams soundLp = new FrameLayout.LayoutParams(soundSize, soundSize, Gravity.TOP | Gravity.END);
        getCoverLayout().addView(soundButton, soundLp);
    }

    @Override
    protected boolean getFlashMode() {
        return false;
    }

    @Override
    public void showCover() {
        if (nativeAd != null) {
            coverImage.setVisibility(VISIBLE);
            AdImageLoader.loadImage(getContext(), nativeAd.getPosterUrl(), coverImage);
        }
    }

    @Override
    public void updateSoundButton(boolean enabled, boolean speakerOn) {
        soundButton.setVisibility(enabled ? VISIBLE : GONE);
        soundButton.setSelected(speakerOn);
    }

    @Override
    public void setDuration(int duration) {
        seekBar.setMax(duration);
    }

    @Override
    public void onBufferingStart() {
        playAnimView.setVisibility(GONE);
        loadingAnimView.setVisibility(VISIBLE);
    }

    @Override
    public void onBufferingEnd() {
        loadingAnimView.setVisibility(GONE);
    }

    @Override
    public void onPlayStart() {
        coverImage.setVisibility(GONE);
        playAnimView.setVisibility(GONE);
        seekBar.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayPause() {
        playAnimView.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayComplete() {
        coverImage.setVisibility(VISIBLE);
        loadingAnimView.setVisibility(GONE);
        playAnimView.setVisibility(VISIBLE);
        seekBar.setProgress(seekBar.getMax());
    }

    @Override
    public void onPlayError(String reason, Throwable error) {
        loadingAnimView.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
        playAnimView.setVisibility(VISIBLE);
    }

    @Override
    public void onBufferingUpdate(int bufferedPosition) {
        seekBar.setSecondaryProgress(bufferedPosition);
    }

    @Override
    public void onProgressUpdate(int duration, int position) {
        seekBar.setProgress(position);
    }

    /** A sign that plays its animation while shown, until the animation is disabled. */
    public static class AnimView extends ImageView {
        private final Animation animation;
        private boolean animationEnabled = true;

        AnimView(Context context, Animation animation) {
            super(context);
            this.animation = animation;
            animation.setDuration(800);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(animation instanceof ScaleAnimation ? Animation.REVERSE : Animation.RESTART);
        }

        public void disableAnimation() {
            animationEnabled = false;
            clearAnimation();
        }

        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
            if (visibility == View.VISIBLE && animationEnabled) {
                startAnimation(animation);
            } else {
                clearAnimation();
            }
        }
    }
}
