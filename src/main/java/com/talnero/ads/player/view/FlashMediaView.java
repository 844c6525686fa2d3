/*
 * A video ad view that reports flash mode to its base class and keeps only a loading spinner and a
 * sound toggle from its own layout. startWithSound starts it: it enables window-focus checking,
 * switches to crop scaling, remembers whether sound is wanted, and passes sound and autoplay to
 * the presenter. Cover, duration, position, progress and release callbacks are empty here, and
 * isEndFrameVisible always returns false.
 */
package com.talnero.ads.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.buildinfo.R;

public class FlashMediaView extends BaseMediaView {
    private ImageView soundButton;
    private ProgressBar progressBar;
    /**
     * Read only by showLoading to decide whether the sound button appears.
     */
    private boolean withSound;

    public FlashMediaView(Context context) {
        super(context);
        initViews(context);
    }

    public FlashMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FlashMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adshonor_flash_media_view, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        soundButton = (ImageView) rootView.findViewById(R.id.img_sound);
        getCoverLayout().addView(rootView);
    }

    public void startWithSound(boolean sound) {
        setCheckWindowFocus(true);
        setScaleMode(scaleModeCrop);
        withSound = sound;
        // The click listener is attached here rather than in initViews, so the button does nothing
        // until startWithSound runs.
        soundButton.setOnClickListener(soundClickListener);
        // With no presenter yet, sound and autoplay are not passed on; only the focus check, scale
        // mode and local flag take effect.
        if (mediaPresenter != null) {
            mediaPresenter.setSoundEnabled(sound);
            mediaPresenter.setAutoPlay(true);
        }
    }

    @Override
    public void setNativeAd(final NativeAd2 ad) {
        super.setNativeAd(ad);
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
    public void setDuration(int duration) {
    }

    @Override
    public void setDurationText(long duration) {
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void hideCoverAndProgress() {
        // This layout has no cover image, so only the spinner is hidden.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void showEndFrame() {
        soundButton.setVisibility(GONE);
    }

    @Override
    public void showError(String msgToShow, Throwable error) {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPosition(int position) {
    }

    @Override
    public void onPlayerEvent(int event) {
        super.onPlayerEvent(event);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        // A view started without sound keeps the button hidden while loading.
        if (withSound) {
            soundButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showProgressOnly() {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    protected boolean getFlashMode() {
        // Reports flash mode to the base class.
        return true;
    }

    @Override
    public void onPlayerRelease() {

    }

    @Override
    public void resetCover() {
    }

    @Override
    public void reportPlayProgress(int adviewProgress, int videoProgress) {
    }

    @Override
    public boolean isEndFrameVisible() {
        return false;
    }

    @Override
    public void showCover() {

    }
}
