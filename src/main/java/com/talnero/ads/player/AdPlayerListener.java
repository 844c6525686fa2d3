package com.talnero.ads.player;

import android.graphics.Point;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

/**
 * The ad video player: ExoMediaPlayer and SingleExoPlayerWrapper, with EmptyPlayerListener as the
 * base that does nothing. Listeners and events go to the nested listener types.
 */
public interface AdPlayerListener {
    /** Creates the underlying player; call before anything else. */
    void init();

    void release();

    void stop();

    void resume();

    void pause();

    boolean restart();

    boolean isPlaying();

    boolean canPause();

    boolean canSeek();

    boolean supportPreload();

    boolean supportCache();

    int getDuration();

    int getCurrentPosition();

    int getVolume();

    PlayerState getState();

    Point getVideoSize();

    MediaType getMediaType();

    void seekTo(int position);

    /** 0..100. */
    void setVolume(int volume);

    void setPlayWhenReady(boolean playWhenReady);

    int updatePlayPosition(boolean isFinish);

    void prepare(String url);

    void startPlay(String url);

    /** Prepares the url and plays it from the position (ms). */
    void start(String url, int position);

    void setDisplay(SurfaceHolder holder);

    void setDisplay(TextureView textureView);

    void setSurface(Surface surface);

    void downloadStream(String url);

    void preload(String url, PlayerMetadata metadata);

    /** Blocks while the url is cached. */
    void startLoad(String url, PlayerMetadata metadata);

    boolean isCached(String url);

    void removeCache(String url);

    void setPlayerListener(PlayerListener listener);

    void setProgressListener(ProgressListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setEventListener(EventListener listener);

    void setPlayerStateListener(PlayerStateListener listener);

    // The feed play view's names for the members above.
    default void addPlayerListener(PlayerListener listener) {
        setPlayerListener(listener);
    }

    default void addProgressListener(ProgressListener listener) {
        setProgressListener(listener);
    }

    default void addVideoSizeListener(OnVideoSizeChangedListener listener) {
        setOnVideoSizeChangedListener(listener);
    }

    default void addEventListener(EventListener listener) {
        setEventListener(listener);
    }

    default void play(String url, int position) {
        start(url, position);
    }

    default void start() {
        resume();
    }

    default void setMute(boolean mute) {
        setVolume(mute ? 0 : 100);
    }

    /** The size the video is shown at; the player draws to the view's surface, which has it already. */
    default void setDisplaySize(int width, int height) {
    }

    interface ProgressListener {
        /** Buffered percentage. */
        void onBufferingUpdate(int percent);

        /** Position in ms. */
        void onProgressUpdate(int position);

        default void onDurationChanged(int duration) {
        }

        default void onProgressChanged(int progress) {
        }

        default void onSpeedUpdate(int speed) {
        }
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height, int displayWidth, int displayHeight, int sarNum, int sarDen);

        default void onVideoRotationChanged(int rotation) {
        }

        default void onAspectRatioChanged(int aspectRatio) {
        }
    }

    /** Events: 1 started or resumed, 2 paused, 3 stopped, 4 completed, 5 error, 8 buffering. */
    interface EventListener {
        void onEventChanged(int event);
    }

    interface PlayerStateListener {
        void onStateChanged(int state);
    }
}
