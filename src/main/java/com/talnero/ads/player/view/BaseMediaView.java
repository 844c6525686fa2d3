package com.talnero.ads.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.sharemob.NativeAd2;

/**
 * A view that plays an ad's video through the shared ad player: a video surface under a cover
 * layout that the subclasses fill. The presenter drives the player and calls the subclasses'
 * hooks (each has an empty default) as the video loads, plays, pauses, ends or fails. Playback
 * starts when the view is attached with an ad bound and stops when it is detached.
 */
public abstract class BaseMediaView extends FrameLayout {
    /** Creative types that show as a super video. */
    private static final int[] SUPER_VIDEO_TYPES = {12, 22};

    protected final int scaleModeCrop = 1;
    protected final MediaPresenter mediaPresenter = new MediaPresenter();
    /** Takes the continue clicks of the error layout. */
    protected final MediaPresenter playerListener = mediaPresenter;
    protected NativeAd2 nativeAd;
    protected String adPosition;
    /** Whether the ad plays by itself (the end frame's autoPlay). */
    protected boolean adSource = true;
    protected final OnClickListener soundClickListener = v -> mediaPresenter.setSoundEnabled(!mediaPresenter.soundEnabled);

    private final FrameLayout coverLayout;
    private final TextureView textureView;
    private MediaStatusCallback mediaStatusCallback;
    private boolean checkWindowFocus;
    private boolean supportOptForWindowChange = true;
    private int scaleMode;

    public interface MediaStatusCallback {
        void onMediaStart();

        void onStatusChanged(boolean showIcon);
    }

    public BaseMediaView(Context context) {
        this(context, null);
    }

    public BaseMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mediaPresenter.setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                Surface oldSurface = mediaPresenter.surface;
                mediaPresenter.setSurface(null);
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverLayout = new FrameLayout(context);
        addView(coverLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected ViewGroup getCoverLayout() {
        return coverLayout;
    }

    public boolean isSuperVideoType(int creativeType) {
        for (int type : SUPER_VIDEO_TYPES) {
            if (type == creativeType) {
                return true;
            }
        }
        return false;
    }

    public void setNativeAd(NativeAd2 ad) {
        nativeAd = ad;
        mediaPresenter.bind();
    }

    public void setPortal(String portal) {
        adPosition = portal;
    }

    public void setMuteState(boolean muted) {
        mediaPresenter.setSoundEnabled(!muted);
    }

    public void setMediaStatusCallback(MediaStatusCallback callback) {
        mediaStatusCallback = callback;
    }

    /** Whether the video pauses while its window is hidden and plays again when it shows. */
    public void setSupportOptForWindowChange(boolean support) {
        supportOptForWindowChange = support;
    }

    /** Whether the video pauses while its window has no focus. */
    public void setCheckWindowFocus(boolean check) {
        checkWindowFocus = check;
    }

    /** Crop fills the view with the video; otherwise the whole video fits in it. */
    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public long getDuration() {
        return mediaPresenter.player == null ? 0 : mediaPresenter.player.getDuration();
    }

    /** Events of the player: 1 playing, 2 paused, 3 stopped, 4 completed, 5 error, 8 buffering. */
    public void onPlayerEvent(int event) {
        if (event == 1 && mediaStatusCallback != null) {
            mediaStatusCallback.onMediaStart();
        }
        if (mediaStatusCallback != null && (event == 1 || event == 2 || event == 4)) {
            mediaStatusCallback.onStatusChanged(event != 1);
        }
    }

    protected abstract boolean getFlashMode();

    protected boolean isEndFrameVisible() {
        return false;
    }

    protected boolean isControllerEnabled() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isEndFrameVisible() && mediaPresenter.autoPlay) {
            mediaPresenter.play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mediaPresenter.release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (checkWindowFocus) {
            mediaPresenter.followWindow(hasWindowFocus);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (supportOptForWindowChange) {
            mediaPresenter.followWindow(visibility == VISIBLE);
        }
    }

    public void setDuration(int duration) {
    }

    public void setDurationText(long duration) {
    }

    public void updateSoundButton(boolean enabled, boolean speakerOn) {
    }

    public void showCover() {
    }

    public void loadCoverImage() {
    }

    public void onPlayerRelease() {
    }

    public void hideCoverAndProgress() {
    }

    public void resetCover() {
    }

    public void hideProgress() {
    }

    public void showEndFrame() {
    }

    public void showError(String reason, Throwable error) {
    }

    public void onPosition(int position) {
    }

    public void reportPlayProgress(int adviewProgress, int videoProgress) {
    }

    public void showLoading() {
    }

    public void showProgressOnly() {
    }

    public void resetController() {
    }

    public void onPlayStart() {
    }

    public void onPlayPause() {
    }

    public void onBufferingEnd() {
    }

    public void onPlayComplete() {
    }

    public void onPlayError(String reason, Throwable error) {
    }

    public void onBufferingUpdate(int bufferedPosition) {
    }

    public void onProgressUpdate(int duration, int position) {
    }

    public void onPlayRetry() {
    }

    public void onBufferingStart() {
    }

    /** Plays the bound ad's video and turns what the player reports into the view's hooks. */
    protected class MediaPresenter implements PlayerListener, AdPlayerListener.ProgressListener,
            AdPlayerListener.EventListener, AdPlayerListener.OnVideoSizeChangedListener {
        private AdPlayerListener player;
        private Surface surface;
        private boolean soundEnabled;
        private boolean autoPlay = true;
        private boolean pausedByWindow;

        void bind() {
            showCover();
            loadCoverImage();
            resetController();
            updateSoundButton(true, soundEnabled);
            if (isAttachedToWindow() && autoPlay) {
                play();
            }
        }

        void play() {
            if (nativeAd == null || TextUtils.isEmpty(nativeAd.getVideoUrl())) {
                return;
            }
            player = PlayerManager.getInstance().getPlayer();
            player.setPlayerListener(this);
            player.setProgressListener(this);
            player.setEventListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.init();
            player.setVolume(soundEnabled ? 100 : 0);
            if (surface != null) {
                player.setSurface(surface);
            }
            showLoading();
            onBufferingStart();
            player.start(nativeAd.getVideoUrl(), 0);
        }

        public void restart() {
            if (player == null) {
                play();
                return;
            }
            showProgressOnly();
            onPlayRetry();
            if (!player.restart()) {
                player.resume();
            }
        }

        public void onContinueClick() {
            restart();
        }

        public void setSoundEnabled(boolean enabled) {
            soundEnabled = enabled;
            if (player != null) {
                player.setVolume(enabled ? 100 : 0);
            }
            updateSoundButton(true, enabled);
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        void setSurface(Surface surface) {
            this.surface = surface;
            if (player != null) {
                player.setSurface(surface);
            }
        }

        void followWindow(boolean shown) {
            if (player == null) {
                return;
            }
            if (!shown && player.isPlaying()) {
                pausedByWindow = true;
                player.pause();
            } else if (shown && pausedByWindow) {
                pausedByWindow = false;
                player.resume();
            }
        }

        void release() {
            if (player != null) {
                player.setPlayerListener(null);
                player.setProgressListener(null);
                player.setEventListener(null);
                player.setOnVideoSizeChangedListener(null);
                player.stop();
                player = null;
                onPlayerRelease();
            }
        }

        @Override
        public void onPreparing() {
        }

        @Override
        public void onBuffering() {
            showProgressOnly();
            onBufferingStart();
        }

        @Override
        public void onPrepared() {
            setDuration(player.getDuration());
            setDurationText(player.getDuration());
        }

        @Override
        public void onStarted() {
            hideCoverAndProgress();
            hideProgress();
            onBufferingEnd();
            onPlayStart();
        }

        @Override
        public void onCompleted() {
            showEndFrame();
            onPlayComplete();
        }

        @Override
        public void onSeekCompleted() {
        }

        @Override
        public void onInterrupt() {
        }

        @Override
        public void onError(String reason, Throwable throwable) {
            showError(reason, throwable);
            onPlayError(reason, throwable);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            BaseMediaView.this.onBufferingUpdate(percent * (int) getDuration() / 100);
        }

        @Override
        public void onProgressUpdate(int position) {
            onPosition(position);
            reportPlayProgress(position, position);
            BaseMediaView.this.onProgressUpdate((int) getDuration(), position);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int displayWidth, int displayHeight, int sarNum, int sarDen) {
            scaleVideo(textureView, BaseMediaView.this, width, height, scaleMode == scaleModeCrop);
        }

        @Override
        public void onEventChanged(int event) {
            if (event == 2) {
                resetCover();
                onPlayPause();
            }
            onPlayerEvent(event);
        }
    }

    /**
     * Scales the texture view (which fills the frame) so that a video of width x height keeps its
     * aspect: fitted inside the frame, or cropped to fill it.
     */
    public static void scaleVideo(View textureView, View frame, int width, int height, boolean crop) {
        if (width == 0 || height == 0 || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return;
        }
        float fit = Math.min(frame.getWidth() / (float) width, frame.getHeight() / (float) height);
        float fill = Math.max(frame.getWidth() / (float) width, frame.getHeight() / (float) height);
        float scale = crop ? fill : fit;
        textureView.setScaleX(width * scale / frame.getWidth());
        textureView.setScaleY(height * scale / frame.getHeight());
    }
}
