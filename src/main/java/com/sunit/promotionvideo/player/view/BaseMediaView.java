package com.sunit.promotionvideo.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerManager;

/**
 * A video on a texture, played by the ads' shared player and looped: each end counts a replay and
 * starts it again. The callback hears when it starts or ends and when its sound is turned off or on.
 */
public abstract class BaseMediaView extends FrameLayout implements PlayerListener, AdPlayerListener.ProgressListener,
        AdPlayerListener.OnVideoSizeChangedListener {
    public interface MediaStatusCallback {
        void onStatusChanged();

        void onMuteChanged(boolean isMute);
    }

    protected AdPlayerListener player;
    private final TextureView textureView;
    private Surface surface;
    private MediaStatusCallback statusCallback;
    private boolean muted;
    private boolean supportOptForWindowChange = true;
    private boolean pausedByWindow;
    private int scaleMode;
    private int replayCount;

    public BaseMediaView(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMediaStatusCallback(MediaStatusCallback callback) {
        statusCallback = callback;
    }

    public void setMuteState(boolean mute) {
        muted = mute;
        if (player != null) {
            player.setVolume(mute ? 0 : 100);
        }
        if (statusCallback != null) {
            statusCallback.onMuteChanged(mute);
        }
    }

    /** 1: the video fills the view (cropped); otherwise it fits in it. */
    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    /** Whether the video pauses while its window is hidden, and goes on when it shows. */
    public void setSupportOptForWindowChange(boolean support) {
        supportOptForWindowChange = support;
    }

    public int getReplayCount() {
        return replayCount;
    }

    /** Plays the url (a file or a web address) from the position (ms). */
    protected void play(String url, int position) {
        player = PlayerManager.getInstance().getPlayer();
        player.setPlayerListener(this);
        player.setProgressListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.init();
        player.setVolume(muted ? 0 : 100);
        if (surface != null) {
            player.setSurface(surface);
        }
        player.start(url, position);
    }

    public void release() {
        if (player != null) {
            player.setPlayerListener(null);
            player.setProgressListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.stop();
            player = null;
        }
    }

    /** The position (ms) of the video of duration (ms) as it plays. */
    protected void onPosition(int position, int duration) {
    }

    @Override
    public void onProgressUpdate(int position) {
        if (player != null) {
            onPosition(position, player.getDuration());
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onStarted() {
        if (statusCallback != null) {
            statusCallback.onStatusChanged();
        }
    }

    @Override
    public void onCompleted() {
        replayCount++;
        onPosition(player.getDuration(), player.getDuration());
        if (statusCallback != null) {
            statusCallback.onStatusChanged();
        }
        player.restart();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int displayWidth, int displayHeight, int sarNum, int sarDen) {
        com.talnero.ads.player.view.BaseMediaView.scaleVideo(textureView, this, width, height, scaleMode == 1);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!supportOptForWindowChange || player == null) {
            return;
        }
        if (visibility != VISIBLE && player.isPlaying()) {
            pausedByWindow = true;
            player.pause();
        } else if (visibility == VISIBLE && pausedByWindow) {
            pausedByWindow = false;
            player.resume();
        }
    }

    @Override
    public void onPreparing() {
    }

    @Override
    public void onBuffering() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onSeekCompleted() {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onError(String reason, Throwable throwable) {
    }
}
