/*
 * Plays a video ad through the player that PlayerManager hands out, draws it on a TextureView, and
 * shows the cover, loading, mute, countdown, seek bar, error and end-frame overlays around it.
 * Player callbacks come in through the listener fields below and go to the handle and report
 * methods, which update the overlays and send stats to the NativeAd2 and to AdStatsReporter. The
 * play position and the furthest milestone reached are kept per video key in
 * AdPlayProgressManager. A later play() therefore resumes from the saved position and does not
 * report passed milestones again. setNativeAd has to come before play(), because play() and the
 * callbacks read the ad's video key.
 */
package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.common.utils.SizeFormatter;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.player.PlayerState;
import com.talnero.ads.sharemob.AdPlayProgressManager;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.res.R;

public class VideoPlayCompleteView extends BaseVideoPlayView {
    /**
     * Scale modes for setScaleMode. Only SCALE_CROP changes behaviour in adjustVideoSize; any
     * other value gets the centred, fitted layout.
     */
    public static int SCALE_FIT;
    public static int SCALE_FILL;
    public static int SCALE_CROP = 1;
    private static final String TAG = "Ad.VideoPlayCompleteView";

    // Indicate if the video was muted or not
    private boolean muted = true;
    /**
     * When false, setMuteState hides the sound button and sets the volume to 0 whatever state it
     * is given, and replay() leaves the button hidden.
     */
    private boolean showMute = true;
    /**
     * Copied from play()'s isMute argument and passed to the end frame's bind when the video
     * completes.
     */
    private boolean autoPlay = false;
    /**
     * Once-only guards for reportPlay and reportStart. handleCompleted clears both; event type 3
     * clears the play guard, and event type 4 clears both.
     */
    private boolean playReported = false;
    private boolean startReported = false;
    /**
     * Set when a milestone is reported, or restored by updateMilestoneFlags from the saved
     * milestone. Once all three are set, reportProgressMilestones returns at once; handleCompleted
     * clears them.
     */
    private boolean quarterReported = false;
    private boolean halfReported = false;
    private boolean threeQuarterReported = false;
    /**
     * Set by disableCover. It stops onPreparing from loading and showing the poster image.
     */
    private boolean skipCover = false;

    private NativeAd2 nativeAd;

    private VideoEndFrameView endFrameView;
    private TextView durationView;
    private ImageView soundView;
    private ProgressBar seekBar;
    private ProgressBar loadingView;
    private ImageView coverImageView;
    private LinearLayout continueLayout;
    private TextView continueMessageView;
    private ImageView continueButton;
    private View replayView;

    /**
     * Taken from PlayerManager in initView and not reassigned afterwards. Every control method
     * returns early when it is null.
     */
    private AdPlayerListener player;
    private TextureView textureView;
    /**
     * The Surface currently given to the player. bindSurface replaces it and releases the old one;
     * onSurfaceTextureDestroyed detaches and releases it.
     */
    private Surface surface;

    private String videoUrl;
    /**
     * Last non-zero size from the size listener. They stay 0 until then, which makes
     * applyVideoSize do nothing.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Wall-clock ms when play() or replay() began. handlePrepared and handleError report their
     * load time against it.
     */
    private long startTime;
    /**
     * Resume position read in play(). It is passed to player.start and sent as the start point by
     * reportStatus.
     */
    private int startPosition = 0;
    /**
     * Previous event type from eventListener, -1 before any event. It is used to pair 8 with a
     * following 1 and to gate reportStatus(true).
     */
    private int lastEventType = -1;
    /**
     * Play count sent with every play event; play() and replay() increment it.
     */
    private int replayCount = 0;

    /**
     * Image view whose drawable updateCoverImage copies into the cover.
     */
    private ImageView coverSource;
    private int scaleMode = SCALE_FIT;
    /**
     * Optional outer listener; it gets every event type after this view has handled it.
     */
    private AdPlayerListener.EventListener eventCallback;

    /**
     * Flips muted and applies it. setMuteState then updates the icon and the volume of the player
     * and the ad.
     */
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (muted) {
                muted = false;
                setMuteState(muted);
            } else {
                muted = true;
                setMuteState(muted);
            }
        }
    };

    /**
     * Binds a new Surface once the texture is available, which covers a play() that ran before
     * layout, and detaches it when the texture is destroyed.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Logger2.d(TAG, "onSurfaceTextureAvailable() = " + surfaceTexture.hashCode());
            bindSurface();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Logger2.d(TAG, "onSurfaceTextureDestroyed() = " + surfaceTexture.hashCode());
            // The player is detached first, so it no longer holds the Surface that is released
            // next.
            if (surface != null) {
                if (player != null) {
                    player.setSurface(null);
                }
                surface.release();
                surface = null;
            }
            // Returning true lets TextureView release the SurfaceTexture itself after this call.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * A new non-zero size resizes the texture and the same size again is ignored. A zero size
     * re-applies the last known size, if there is one.
     */
    private AdPlayerListener.OnVideoSizeChangedListener videoSizeListener = new AdPlayerListener.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight, int displayWidth, int displayHeight, int sarNum, int sarDen) {
            if (videoWidth != 0 && videoHeight != 0) {
                if (VideoPlayCompleteView.this.videoWidth == videoWidth && VideoPlayCompleteView.this.videoHeight == videoHeight)
                    return;

                Logger2.d(TAG, "video size: width: " + videoWidth + ", height: " + videoHeight);

                VideoPlayCompleteView.this.videoWidth = videoWidth;
                VideoPlayCompleteView.this.videoHeight = videoHeight;

                adjustVideoSize(VideoPlayCompleteView.this.videoWidth, VideoPlayCompleteView.this.videoHeight);
            } else {
                applyVideoSize();
            }
        }

        @Override
        public void onAspectRatioChanged(int aspectRatio) {
            Logger2.d(TAG, "onVideoSizeChange ration: " + aspectRatio);
            // Re-fits the stored video size to the view's current dimensions.
            applyVideoSize();
        }
    };

    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPreparing() {
            Logger2.d(TAG, "   ============================  onPreparing()");
            // Before playback the cover shows the ad's poster URL. After completion or an error it
            // shows coverSource's drawable instead.
            if (!skipCover) {
                AdImageLoader.loadImage(getContext(), nativeAd.getPosterUrl(), coverImageView);
                coverImageView.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onBuffering() {
            Logger2.d(TAG, " ============================    onBuffering()");
        }

        @Override
        public void onPrepared() {
            Logger2.d(TAG, " ============================   onPrepared()");
            handlePrepared();
        }

        @Override
        public void onStarted() {
            Logger2.d(TAG, " ============================   onStarted()");
            handleStarted();
        }

        @Override
        public void onCompleted() {
            Logger2.d(TAG, " ============================  onCompleted");
            handleCompleted();
        }

        @Override
        public void onSeekCompleted() {
            Logger2.d(TAG, "onSeekCompleted()");

        }

        @Override
        public void onInterrupt() {
            Logger2.d(TAG, "onInterrupt()");
        }

        @Override
        public void onError(String reason, Throwable throwable) {
            Logger2.d(TAG, "onError() : reason = " + reason);
            handleError(reason);
        }
    };

    /**
     * The buffer percentage becomes the seek bar's secondary progress. Each position update drives
     * the countdown, seek bar, saved position and milestones.
     */
    private AdPlayerListener.ProgressListener bufferListener = new AdPlayerListener.ProgressListener() {
        @Override
        public void onBufferingUpdate(int percentage) {
            onBufferUpdate(percentage);
        }

        @Override
        public void onProgressUpdate(int position) {
            onProgress(position);
        }

        @Override
        public void onProgressChanged(int progress) {
        }
    };

    private AdPlayerListener.EventListener eventListener = new AdPlayerListener.EventListener() {
        @Override
        public void onEventChanged(int eventType) {
            Logger2.d(TAG, "onEventChanged() : eventType = " + eventType);

            // 8 starts buffering; a following 1 ends it
            switch (eventType) {
                case 1:
                    if (lastEventType == 8) {
                        reportBufferFinish();
                    }
                    break;
                case 2:
                    reportPause();
                    break;
                // reportStatus(true) only sends when the previous event was 1. Clearing
                // playReported makes the next onStarted report play again.
                case 3:
                    reportStatus(true);
                    playReported = false;
                    break;
                // Both guards are cleared, so the next onStarted reports a fresh start as well as
                // a play.
                case 4:
                    reportStatus(false);
                    playReported = false;
                    startReported = false;
                    break;
                case 8:
                    reportBuffering();
                    break;
                default:
                    break;
            }
            // This is stored after the switch, so the cases above still see the previous event.
            lastEventType = eventType;

            // To hook event and expose it to outer.
            if (eventCallback != null) {
                eventCallback.onEventChanged(eventType);
            }
        }
    };

    public VideoPlayCompleteView(Context context) {
        super(context);
        initView(context);
    }

    public VideoPlayCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor. It inflates the layout, attaches all four listeners to the
     * player and looks up the child views.
     */
    protected void initView(Context context) {
        inflate(context, R.layout.adshonor_media_play_with_complete_view, this);

        player = PlayerManager.getInstance().getPlayer();
        // init() is called on the player before any listener is attached.
        player.init();
        player.setPlayerListener(playerListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setProgressListener(bufferListener);
        player.setEventListener(eventListener);

        textureView = (TextureView) findViewById(R.id.texture);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            textureView.setBackgroundColor(Color.BLACK);
        }
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        seekBar = (ProgressBar) findViewById(R.id.min_seek);
        durationView = (TextView) findViewById(R.id.sm_video_duration);
        soundView = (ImageView) findViewById(R.id.img_sound);
        soundView.setOnClickListener(muteClickListener);

        replayView = findViewById(R.id.iv_replay);
        coverImageView = (ImageView) findViewById(R.id.cover_image);
        loadingView = (ProgressBar) findViewById(R.id.progress);

        continueLayout = (LinearLayout) findViewById(R.id.continue_layout);
        continueMessageView = (TextView) findViewById(R.id.continue_message);
        continueButton = (ImageView) findViewById(R.id.continue_btn);
        // The continue button and the replay icon both call replay().
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replay();
            }
        });

        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });

        endFrameView = (VideoEndFrameView) findViewById(R.id.fl_complete);
    }

    @Override
    public void setNativeAd(NativeAd2 ad) {
        nativeAd = ad;
    }

    @Override
    public void setOnVideoEventChangedCallback(AdPlayerListener.EventListener eventListener) {
        eventCallback = eventListener;
    }

    @Override
    public void setCoverImg(ImageView imageView) {
        // The drawable is copied at once. handleCompleted and handleError copy it again, so a
        // drawable set later is picked up then.
        coverSource = imageView;
        updateCoverImage();
    }

    @Override
    public void hideDuration() {
        durationView.setVisibility(GONE);
    }

    @Override
    public void hideSeekBar() {
        // This uses alpha, not visibility. replay()'s setVisibility(VISIBLE) does not bring the
        // bar back, because its alpha stays 0.
        seekBar.setAlpha(0.0f);
    }

    @Override
    public void disableEndFrame() {
        // handleCompleted checks isEnabled, so the end frame stays hidden on completion.
        endFrameView.setEnabled(false);
    }

    @Override
    public void disableCover() {
        skipCover = true;
    }

    @Override
    public void disableCoverImage() {
        // handleCompleted and handleError read this flag to keep the cover hidden. onPreparing
        // does not check it.
        coverImageView.setEnabled(false);
    }

    private void updateCoverImage() {
        if (coverSource != null && coverImageView != null) {
            coverImageView.setImageDrawable(coverSource.getDrawable());
            coverImageView.setBackgroundDrawable(coverSource.getDrawable());
        }
    }

    /**
     * Needs nativeAd set, since its video key selects the saved position and milestone.
     */
    @Override
    public void play(String url, boolean isMute) {
        if (player == null) {
            return;
        }
        // The mute flag also becomes the autoPlay value that handleCompleted passes to the end
        // frame.
        autoPlay = isMute;
        loadingView.setVisibility(VISIBLE);

        videoUrl = url;

        muted = isMute;
        startTime = System.currentTimeMillis();

        // Binds now if the texture is already available; otherwise onSurfaceTextureAvailable binds
        // it later.
        bindSurface();

        // The "middle" portal always starts unmuted, whatever isMute says, and muted is set to
        // match.
        if ("middle".equals(portal)) {
            muted = false;
            setMuteState(false);
        } else {
            setMuteState(muted);
        }

        // Resumes from the saved position and marks the milestones already passed, so a saved HALF
        // sets both the quarter and half flags before start.
        startPosition = AdPlayProgressManager.getInstance().getPlayPosition(nativeAd.getVideoKey());
        updateMilestoneFlags();

        player.start(url, startPosition);
        // The first play always counts, but a later play() counts only when it starts from 0. For
        // example, replayCount 0 with startPosition 12000 gives 1, and another play() at 12000
        // leaves it at 1.
        if (startPosition == 0 || replayCount == 0) {
            replayCount++;
        }
    }

    /**
     * Only sets flags, never clears them. Any other milestone, such as START or COMPLETE, leaves
     * them unchanged.
     */
    private void updateMilestoneFlags() {
        AdPlayProgressManager.ProgressMilestone milestone =
                AdPlayProgressManager.getInstance().getMilestone(nativeAd.getVideoKey());

        if (milestone == AdPlayProgressManager.ProgressMilestone.QUARTER) {
            quarterReported = true;
        } else if (milestone == AdPlayProgressManager.ProgressMilestone.HALF) {
            quarterReported = true;
            halfReported = true;
        } else if (milestone == AdPlayProgressManager.ProgressMilestone.THREEQUARTER) {
            quarterReported = true;
            halfReported = true;
            threeQuarterReported = true;
        }

    }

    /**
     * Puts the overlays back to the playing state and calls restart() rather than start(). No
     * saved position is read here, and the mute state is not reapplied.
     */
    public void replay() {
        if (player == null) {
            return;
        }

        loadingView.setVisibility(VISIBLE);
        continueLayout.setVisibility(GONE);
        endFrameView.setVisibility(GONE);
        coverImageView.setVisibility(GONE);
        seekBar.setVisibility(VISIBLE);
        if (showMute) {
            soundView.setVisibility(VISIBLE);
        }

        startTime = System.currentTimeMillis();
        player.restart();
        replayCount++;
    }

    @Override
    public void resume() {
        if (player == null) {
            return;
        }
        player.resume();
    }

    /**
     * The ad is notified as well as the player, so its own pause handling runs.
     */
    @Override
    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
        if (nativeAd != null) {
            nativeAd.notifyPause();
        }
    }

    @Override
    public void stop() {
        if (player == null) {
            return;
        }
        player.stop();
        if (nativeAd != null) {
            nativeAd.notifyStop();
        }
    }

    public void seekTo(int msec) {
        if (player == null) {
            return;
        }
        player.seekTo(msec);
    }

    /**
     * Preparing and buffering count as playing, not just STARTED. onProgress ignores updates in
     * any other state.
     */
    @Override
    public boolean isPlaying() {
        return player != null && (player.getState() == PlayerState.PREPARING ||
                player.getState() == PlayerState.PREPARED ||
                player.getState() == PlayerState.STARTED ||
                player.getState() == PlayerState.BUFFERING_START);
    }

    /**
     * Reads the stored milestone. It stays true after completion until reportStart or a later
     * milestone overwrites it.
     */
    @Override
    public boolean isCompleted() {
        return AdPlayProgressManager.getInstance().getMilestone(nativeAd.getVideoKey()) == AdPlayProgressManager.ProgressMilestone.COMPLETE;
    }

    /**
     * Does nothing unless the ad asks to pause when hidden. The position is saved only while the
     * player is playing; otherwise the last position saved by onProgress stays.
     */
    @Override
    public void pauseAndSaveProgress() {
        if (player == null) return;
        if (nativeAd.needPauseOnHide()) {
            if (player.isPlaying()) {
                // save position
                AdPlayProgressManager.getInstance().savePlayPosition(nativeAd.getVideoKey(), player.getCurrentPosition());
            }

            player.pause();
        }
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }
        player.release();
    }

    @Override
    public void setScaleMode(int mode) {
        scaleMode = mode;
        // Re-fits at once if a video size is already known.
        applyVideoSize();
    }

    /**
     * true means muted, giving volume 0 on the player and 0.0 on the ad; false gives 100 and 1.0.
     * This does not update the muted field.
     */
    @Override
    public void setMuteState(boolean state) {
        if (showMute) {
            soundView.setVisibility(VISIBLE);
            soundView.setSelected(state);
            if (player != null) {
                player.setVolume(state ? 0 : 100);
            }
            if (nativeAd != null) {
                nativeAd.setVolume(state ? 0.f : 1.0f);
            }
        } else {
            soundView.setVisibility(GONE);
            if (player != null) {
                player.setVolume(0);
            }
            if (nativeAd != null) {
                nativeAd.setVolume(0.f);
            }
        }
    }

    @Override
    public void setShowMute(boolean show) {
        showMute = show;
    }

    @Override
    public void setDuration(int duration) {
        // The seek bar's max is the full duration, while the label shows what remains after the
        // saved position. For example, 30000 ms with 10000 saved shows 20000 ms.
        seekBar.setMax(duration);
        if (nativeAd != null) {
            durationView.setText(SizeFormatter.formatDuration(duration - AdPlayProgressManager.getInstance().getPlayPosition(nativeAd.getVideoKey())));
        } else {
            durationView.setText(SizeFormatter.formatDuration(duration));
        }
    }

    @Override
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public boolean isEndFrameShown() {
        return endFrameView != null && endFrameView.getVisibility() == VISIBLE;
    }

    public void setCurrentProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setCachDuraion(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    /**
     * Sends "success" with the time since startTime, and swaps the cover for the video.
     */
    private void handlePrepared() {
        if (player == null) {
            return;
        }

        coverImageView.setVisibility(GONE);
        setDuration(player.getDuration());

        // The load time is measured from the startTime set in play() or replay().
        AdStatsReporter.collectVideoLoad(nativeAd.getPlacementId(), nativeAd.getAdId(), videoUrl, "success", System.currentTimeMillis() - startTime);
    }

    /**
     * reportStart runs before reportPlay. Each sends only once until its guard is cleared.
     */
    private void handleStarted() {
        if (player == null) {
            return;
        }
        reportStart();
        reportPlay(player.getCurrentPosition());
        coverImageView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /**
     * The end frame appears only if it is enabled and an ad is set. The cover shows coverSource's
     * drawable unless disableCoverImage was called.
     */
    private void handleCompleted() {
        if (endFrameView.isEnabled() && nativeAd != null) {
            endFrameView.bind(nativeAd, portal, autoPlay);
            endFrameView.setVisibility(VISIBLE);
        } else {
            endFrameView.setVisibility(GONE);
        }

        updateCoverImage();
        coverImageView.setVisibility(coverImageView.isEnabled() ? VISIBLE : GONE);
        seekBar.setVisibility(GONE);
        soundView.setVisibility(GONE);

        // Save complete milestone
        AdPlayProgressManager.getInstance().clearPlayPosition(nativeAd.getVideoKey());
        AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(), AdPlayProgressManager.ProgressMilestone.COMPLETE);

        // stats complete
        reportComplete();
        // The flags are cleared so that a replay reports start, play and every milestone again.
        quarterReported = false;
        halfReported = false;
        threeQuarterReported = false;
        playReported = false;
        startReported = false;
        // startTime is set again in play() or replay(), so a load time reported after a replay is
        // measured from that replay.
        startTime = 0;
    }

    /**
     * Pauses and shows the continue layout, whose button calls replay(). Reasons error_io,
     * error_open_failed and error_network get the network message; any other reason gets the
     * generic one.
     */
    private void handleError(String reason) {
        if (player != null) {
            player.pause();
        }

        loadingView.setVisibility(GONE);
        continueLayout.setVisibility(VISIBLE);
        updateCoverImage();
        coverImageView.setVisibility(coverImageView.isEnabled() ? VISIBLE : GONE);
        String msg = getResources().getString(R.string.adshonor_media_player_error_wrong);

        if ("error_io".equals(reason) || "error_open_failed".equals(reason) || "error_network".equals(reason)) {
            msg = getResources().getString(R.string.adshonor_media_network_err_new_msg);
        }

        continueMessageView.setText(msg);

        // The failure reason is reported in place of "success", with the time since play() or
        // replay() started.
        AdStatsReporter.collectVideoLoad(nativeAd.getPlacementId(), nativeAd.getAdId(), videoUrl, reason, System.currentTimeMillis() - startTime);
    }

    private void onBufferUpdate(int secondaryProgress) {
        if (player == null) {
            return;
        }

        // Converts a percentage into ms of the duration; for example, 40 with a duration of 30000
        // gives 12000. Multiplying first keeps small percentages from rounding down to 0.
        setCachDuraion(secondaryProgress * player.getDuration() / 100);
    }

    private void onProgress(int progress) {
        if (player == null || !isPlaying()) {
            return;
        }
        int duration = player.getDuration();
        // Clamps to the duration when it is known, so 30200 with a duration of 30000 becomes 30000
        // and the remaining time never goes negative.
        if (progress > duration && duration > 0) {
            progress = duration;
        }

        durationView.setText(SizeFormatter.formatDuration(duration - progress));
        setCurrentProgress(progress);

        // Saves the player's own current position, not the clamped value.
        AdPlayProgressManager.getInstance().savePlayPosition(nativeAd.getVideoKey(), player.getCurrentPosition());

        reportProgressMilestones(progress);
    }

    private void reportPlay(int position) {
        if (nativeAd == null) {
            return;
        }
        if (playReported) {
            return;
        }
        nativeAd.statsPlay(position);
        Logger2.d(TAG, "statsPlay : " + position);
        playReported = true;
    }

    /**
     * The position is logged even when the start was already reported. The START milestone is
     * stored as well as the stats being sent.
     */
    private void reportStart() {
        if (nativeAd == null || player == null) {
            return;
        }
        Logger2.d(TAG, "statsStart pos : " + player.getCurrentPosition());
        if (startReported) {
            return;
        }
        nativeAd.statsStart();
        AdStatsReporter.collectPlayEvent(nativeAd.getPid(), nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getFormatId(),
                "item", "start", replayCount);

        AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(), AdPlayProgressManager.ProgressMilestone.START);

        startReported = true;
        Logger2.d(TAG, "statsStart");
    }

    private void reportBuffering() {
        if (nativeAd == null) {
            return;
        }

        nativeAd.statsBuffering();
        Logger2.d(TAG, "statsBuffering");
    }

    private void reportBufferFinish() {
        if (nativeAd == null) {
            return;
        }

        nativeAd.statsBufferFinish();
        Logger2.d(TAG, "statsBufferFinish");
    }

    private void reportPause() {
        if (nativeAd == null) {
            return;
        }

        nativeAd.statsPause();
        Logger2.d(TAG, "statsPause");
    }

    /**
     * No guard flag here; it sends once for each handleCompleted call.
     */
    private void reportComplete() {
        if (nativeAd == null || player == null) {
            return;
        }
        nativeAd.statsComplete(player.getDuration());
        AdStatsReporter.collectPlayEvent(nativeAd.getPid(), nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getFormatId(),
                "item", "complete", replayCount);
        Logger2.d(TAG, "statsComplete");
    }

    /**
     * statsProgress is sent on every update until all three milestones are done. The else-if chain
     * lets at most one milestone fire per update.
     */
    private void reportProgressMilestones(int pos) {
        if (player == null || nativeAd == null) {
            return;
        }

        if (quarterReported && halfReported && threeQuarterReported) {
            return;
        }

        nativeAd.statsProgress(pos);

        // Each milestone is reported within 500 ms of its mark
        int duration = player.getDuration();
        // For a duration of 30000 this gives 7500, 15000 and 22500, so the quarter fires for
        // positions 7000 to 8000. A position that jumps past a window, for example after a seek,
        // never fires that milestone.
        int quarterPosition = duration / 4, halfPosition = duration / 2;
        int threeQuarterPosition = quarterPosition * 3;
        if (pos >= quarterPosition - 500 && pos <= quarterPosition + 500 && !quarterReported) {
            Logger2.d(TAG, "quarter report");
            AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(), AdPlayProgressManager.ProgressMilestone.QUARTER);

            nativeAd.statsQuarter(quarterPosition);
            AdStatsReporter.collectPlayEvent(nativeAd.getPid(), nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getFormatId(),
                    "item", "quarter", replayCount);
            quarterReported = true;
        } else if (pos >= halfPosition - 500 && pos <= halfPosition + 500 && !halfReported) {
            Logger2.d(TAG, "half report");
            AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(), AdPlayProgressManager.ProgressMilestone.HALF);

            nativeAd.statsHalf(halfPosition);
            AdStatsReporter.collectPlayEvent(nativeAd.getPid(), nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getFormatId(),
                    "item", "half", replayCount);
            halfReported = true;
        } else if (pos >= threeQuarterPosition - 500 && pos <= threeQuarterPosition + 500 && !threeQuarterReported) {
            Logger2.d(TAG, "threeQuarter report");
            AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(), AdPlayProgressManager.ProgressMilestone.THREEQUARTER);

            nativeAd.statsThreeQuarter(threeQuarterPosition);
            AdStatsReporter.collectPlayEvent(nativeAd.getPid(), nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getFormatId(),
                    "item", "threequarter", replayCount);
            threeQuarterReported = true;
        }
    }

    /**
     * Sends only when position and duration are both non-zero. With started true, the previous
     * event must also have been 1.
     */
    private void reportStatus(boolean started) {
        if (nativeAd == null || player == null) {
            return;
        }
        if (started && lastEventType != 1) {
            return;
        }
        if (player.getCurrentPosition() == 0 || player.getDuration() == 0) {
            return;
        }
        AdStatsReporter.collectPlayProgress(nativeAd.getPlacementId(), nativeAd.getAdId(), player.getDuration(), startPosition, player.getCurrentPosition(), videoHeight, videoWidth);
    }

    /**
     * The new surface goes to the player before the old one is released, so the player is not left
     * holding the released one.
     */
    private void bindSurface() {
        if (player == null || !textureView.isAvailable()) return;
        Surface oldSurface = surface;
        surface = new Surface(textureView.getSurfaceTexture());
        player.setSurface(surface);
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    private void applyVideoSize() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        adjustVideoSize(videoWidth, videoHeight);
    }

    /**
     * Fits the video inside the view with its aspect kept, using the larger of the two scale
     * factors. For example, 1280x720 in a 1080x1080 view gives wr≈1.185 and hr≈0.667, so ratio is
     * 1.185, w is 1080 and h is ceil(607.5), which is 608.
     */
    private void adjustVideoSize(int videoW, int videoH) {
        int measuredW = getWidth();
        int measuredH = getHeight();
        Logger2.v(TAG, "doAdjustVideoSize() " + videoW + "/" + videoH + ", " + measuredW + "/" + measuredH);
        float wr = ((float) videoW) / ((float) measuredW);
        float hr = ((float) videoH) / ((float) measuredH);
        float ratio = Math.max(wr, hr);
        int w = (int) Math.ceil(videoW / ratio);
        int h = (int) Math.ceil(videoH / ratio);
        // Before layout the width or height is 0, so ratio is infinite and w and h come out as 0.
        // The view's own size is used then.
        if (w * h == 0) {
            w = measuredW;
            h = measuredH;
        }

        if (textureView != null) {
            if (scaleMode == SCALE_CROP) {
                // r is the larger factor divided by the smaller, and it stretches the full-size
                // texture along the limiting axis so the video fills the view with the overflow
                // centred off-screen. In the example above r≈1.778, so the x-scale gives a width
                // of 1920, shifted by (1080-1920)/2 = -420.
                float r = ratio / Math.min(wr, hr);
                Matrix matrix = new Matrix();
                if (ratio == wr) {
                    matrix.postScale(r, 1.f);
                    matrix.postTranslate(((float) measuredW - measuredW * r) / 2.f, 0);
                } else {
                    matrix.postScale(1.f, r);
                    matrix.postTranslate(0, ((float) measuredH - measuredH * r) / 2.f);
                }
                textureView.setTransform(matrix);
                textureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                textureView.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
            }
        }

        if (player != null) {
            // The player gets the fitted w and h even in crop mode.
            player.setDisplaySize(w, h);
        }
    }
}
