package com.talnero.ads.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.player.PlayerState;
import com.talnero.ads.player.vast.PlayerConfig;
import com.talnero.buildinfo.R;

/**
 * Plays a VAST video ad full screen through the shared ad player and tells its track listener of
 * the VAST events: start, the quartiles, complete, mute, pause and resume, clicks and closing.
 * Style 14 is a rewarded video: closing it before its end asks first (RewardCloseDialog); style 13
 * an interstitial. At the end it shows its end card (the poster and the action).
 */
public class VastPlayer extends FrameLayout {
    public static final int STYLE_INTERSTITIAL = 13;
    public static final int STYLE_REWARD = 14;

    private final int styleId;
    private final TextureView textureView;
    private final ImageView endCard;
    private final TextView actionButton;
    private final ImageView muteButton;
    private final ImageView closeButton;
    private PlayerConfig config;
    private PlayerEventListener trackListener;
    private Activity activity;
    private AdPlayerListener player;
    private boolean muted;
    private boolean paused;
    private boolean completed;
    private boolean released;
    private int quartile;
    private Surface surface;

    public VastPlayer(Context context, int styleId) {
        super(context);
        this.styleId = styleId;
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                if (player != null) {
                    if (surface != null) {
                        surface.release();
                    }
                    surface = new Surface(texture);
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        endCard = new ImageView(context);
        endCard.setScaleType(ImageView.ScaleType.CENTER_CROP);
        endCard.setVisibility(GONE);
        endCard.setOnClickListener(v -> {
            trackListener.onClickCompanionView(seconds());
            openClickThrough();
        });
        addView(endCard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int margin = DensityUtils.dpToPx(12f);
        int size = DensityUtils.dpToPx(32f);
        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackgroundResource(R.drawable.adshonor_media_continue);
        actionButton.setPadding(margin, 0, margin, 0);
        actionButton.setOnClickListener(v -> handleClick());
        LayoutParams actionLp = new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.BOTTOM | Gravity.END);
        actionLp.setMargins(margin, margin, margin, margin);
        addView(actionButton, actionLp);

        muteButton = new ImageView(context);
        muteButton.setImageResource(R.drawable.adshonor_feed_sound_selector);
        muteButton.setOnClickListener(v -> setMuted(!muted));
        LayoutParams muteLp = new LayoutParams(size, size, Gravity.TOP | Gravity.START);
        muteLp.setMargins(margin, margin, margin, margin);
        addView(muteButton, muteLp);

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.adshonor_close);
        closeButton.setOnClickListener(v -> handleDismiss());
        LayoutParams closeLp = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeLp.setMargins(margin, margin, margin, margin);
        addView(closeButton, closeLp);
    }

    public void setAd(PlayerConfig config) {
        this.config = config;
        actionButton.setText(config.getButtonText());
        closeButton.setVisibility(config.getSkipOffset() > 0 ? GONE : VISIBLE);
    }

    public void setTrackListener(PlayerEventListener listener) {
        trackListener = listener;
    }

    public void setIsMute(boolean muted) {
        this.muted = muted;
        muteButton.setSelected(!muted);
    }

    /** Plays in this activity, which closing finishes; the volume keys reach this player. */
    public void attach(Activity activity) {
        this.activity = activity;
        VideoPlayerManager.getInstance().setPlayer(this);
    }

    public void prepare() {
        player = PlayerManager.getInstance().getPlayer();
        player.setPlayerListener(new PlayerListener() {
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
            public void onStarted() {
                if (quartile == 0) {
                    quartile = 1;
                    trackListener.onCreativeView();
                    trackListener.onStart(seconds());
                }
            }

            @Override
            public void onCompleted() {
                complete();
            }

            @Override
            public void onSeekCompleted() {
            }

            @Override
            public void onInterrupt() {
            }

            @Override
            public void onError(String reason, Throwable throwable) {
                trackListener.onError(reason);
                completed = true;
                closeButton.setVisibility(VISIBLE);
            }
        });
        player.setProgressListener(new AdPlayerListener.ProgressListener() {
            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onProgressUpdate(int position) {
                onPosition(position);
            }
        });
        player.setEventListener(null);
        player.init();
    }

    public void play() {
        player.setVolume(muted ? 0 : 100);
        player.start(config.getVideoUrl(), 0);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPlaying() {
        return player != null && !completed && player.isPlaying();
    }

    public void pause() {
        if (player != null && !completed && !paused) {
            paused = true;
            player.pause();
            trackListener.onPause(seconds());
        }
    }

    public void resume() {
        if (player != null && !completed && paused) {
            paused = false;
            player.resume();
            trackListener.onResume(seconds());
        }
    }

    public void release() {
        if (player != null && !released) {
            released = true;
            player.setPlayerListener(null);
            player.setProgressListener(null);
            if (player.getState() != PlayerState.COMPLETED) {
                player.stop();
            }
        }
    }

    /** The ad's action: its landing page opens. */
    public void handleClick() {
        trackListener.onClick(seconds());
        openClickThrough();
    }

    /**
     * The close button: a rewarded video closed before its end asks first; skipping it is told as
     * a skip before the close.
     */
    public void handleDismiss() {
        if (styleId == STYLE_REWARD && !completed) {
            pause();
            new RewardCloseDialog(getContext())
                    .setConfirmListener(() -> {
                        trackListener.onSkip(seconds());
                        close();
                    })
                    .setCancelListener(this::resume)
                    .show();
            return;
        }
        close();
    }

    public void setMuted(boolean muted) {
        if (muted && !this.muted) {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                DisplayUtils.saveVolume(getContext(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
        setIsMute(muted);
        if (player != null) {
            player.setVolume(muted ? 0 : 100);
        }
        if (muted) {
            trackListener.onMute(seconds());
        } else {
            trackListener.onUnmute(seconds());
        }
    }

    /** Shows the sound button, as a volume key was pressed. */
    public void showVolumeBar() {
        muteButton.setVisibility(VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
    }

    private void onPosition(int position) {
        int duration = player == null ? 0 : player.getDuration();
        if (duration <= 0 || completed) {
            return;
        }
        trackListener.onProgress(seconds());
        if (quartile < 4 && closeButton.getVisibility() != VISIBLE && position >= config.getSkipOffset() * 1000) {
            closeButton.setVisibility(VISIBLE);
        }
        while (quartile >= 1 && quartile < 4 && position * 4L >= (long) duration * quartile) {
            quartile++;
            if (quartile == 2) {
                trackListener.onFirstQuartile(seconds());
            } else if (quartile == 3) {
                trackListener.onMidpoint(seconds());
            } else {
                trackListener.onThirdQuartile(seconds());
            }
        }
    }

    private void complete() {
        if (completed) {
            return;
        }
        completed = true;
        trackListener.onComplete(seconds());
        closeButton.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(config.getPosterUrl())) {
            AdImageLoader.loadImage(getContext(), config.getPosterUrl(), endCard);
        }
        endCard.setVisibility(VISIBLE);
        actionButton.bringToFront();
        closeButton.bringToFront();
        trackListener.onCreativeCompanionView();
    }

    private void close() {
        trackListener.onClosed(seconds());
        release();
        if (activity != null) {
            activity.finish();
        }
    }

    private void openClickThrough() {
        if (!TextUtils.isEmpty(config.getClickThroughUrl())) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getClickThroughUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private String seconds() {
        return String.valueOf(player == null ? 0 : player.getCurrentPosition() / 1000);
    }
}
