package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.sharemob.NativeAd2;

/**
 * A feed video play view (VideoPlayCompleteView, VideoPlayCompleteNewView). The two views name
 * the same steps differently; each pair here is one step, one name done in terms of the other.
 */
public abstract class BaseVideoPlayView extends FrameLayout {
    /** Fill the view (cropping): the old view's SCALE_CROP and the new view's SCALE_FILL. */
    public static final int SCALE_MODE_FILL = 1;
    protected String portal;
    protected String endFrameExtras;

    public BaseVideoPlayView(Context context) {
        super(context);
    }

    public BaseVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The end frame is bound with the portal as its extras. */
    public void setPortal(String portal) {
        this.portal = portal;
        this.endFrameExtras = portal;
    }

    public abstract void setOnVideoEventChangedCallback(AdPlayerListener.EventListener listener);

    public abstract void setNativeAd(NativeAd2 ad);

    public abstract void setDuration(int duration);

    public abstract int getDuration();

    public abstract void setCoverImg(ImageView imageView);

    public abstract void setMuteState(boolean mute);

    public abstract void setShowMute(boolean show);

    public abstract void setScaleMode(int mode);

    public abstract void hideSeekBar();

    public abstract void disableEndFrame();

    public abstract void disableCoverImage();

    public abstract boolean isPlaying();

    public abstract void pauseAndSaveProgress();

    public abstract void replay();

    public void startPlay(String url, boolean userClicked) {
        play(url, userClicked);
    }

    public void play(String url, boolean autoPlay) {
        playVideo(url, autoPlay);
    }

    public void playVideo(String url, boolean autoPlay) {
        play(url, autoPlay);
    }

    public void stopPlay() {
        stop();
    }

    public void stop() {
        pausePlayback();
    }

    public void startPlayback() {
        resume();
    }

    public void pause() {
        pausePlayback();
    }

    public void pausePlayback() {
        pause();
    }

    public void resume() {
        resumePlayback();
    }

    public void resumePlayback() {
        resume();
    }

    public void release() {
        releasePlayer();
    }

    public void releasePlayer() {
        release();
    }

    /** Plays the video again from its start. */
    public void reset() {
        replay();
    }

    public void hideDurationView() {
        hideDuration();
    }

    public void hideDuration() {
        hideDurationView();
    }

    public void hideProgressBar() {
        hideSeekBar();
    }

    /** No cover while preparing. */
    public void hideStartButton() {
        disableCover();
    }

    public void disableCover() {
        markInterrupted();
    }

    public void markInterrupted() {
        disableCover();
    }

    /** The complete layout is the end frame. */
    public void hideCompleteLayout() {
        disableEndFrame();
    }

    public boolean isPrepared() {
        return isPlaying();
    }

    public boolean isCompleted() {
        return isPlayComplete();
    }

    public boolean isPlayComplete() {
        return isCompleted();
    }

    public boolean isShowEndFrame() {
        return isEndFrameShown();
    }

    public boolean isEndFrameShown() {
        return isEndFrameShowing();
    }

    public boolean isEndFrameShowing() {
        return isEndFrameShown();
    }
}
