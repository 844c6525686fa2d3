/*
 * Shows a video ad inside a TextureView with a cover image, remaining-time text, progress bar,
 * mute button, error/retry panel and an end frame, and turns player callbacks into ad tracking and
 * stats events. initViews inflates the layout, creates a player from PlayerManager and attaches
 * four listeners; playVideo then loads a URL, resuming from the position and milestone that
 * AdPlayProgressManager keeps per video key. Progress callbacks update the UI, persist the
 * position and fire quarter/half/three-quarter milestones once each, guarded by the *Reported
 * flags that onComplete and certain player events reset. setNativeAd must come before playVideo,
 * because playback, progress and completion read the ad without null checks. releasePlayer nulls
 * the player, and most public methods then return early until playVideo builds a new one.
 */
package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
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
import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.player.PlayerState;
import com.talnero.ads.sharemob.AdPlayProgressManager;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.common.settings.Logger2;
import com.talnero.buildinfo.R;

public class VideoPlayCompleteNewView extends BaseVideoPlayView {

    /**
     * Scale modes for setScaleMode; SCALE_FILL alone makes adjustVideoSize crop through a matrix,
     * and any other value sizes the texture to fit centred.
     */
    public static int SCALE_FIT  = 0;
    public static int SCALE_FILL = 1;
    public static int SCALE_ORIGINAL = 0;

    private AdPlayerListener            playerWrapper;
    private NativeAd2 nativeAd;
    private AdPlayerListener.EventListener onEventChangedListener;

    private TextView durationText;
    private ProgressBar seekBar;
    private ImageView soundButton;
    private View replayButton;
    private ImageView coverImage;
    private ProgressBar loadingBar;
    private LinearLayout continueLayout;
    private TextView continueMessage;
    private ImageView continueButton;
    private VideoEndFrameView endFrameView;
    private TextureView   textureView;

    /**
     * muted is what the sound button toggles; mute is the autoPlay value from playVideo, handed to
     * the player and to the end frame in onComplete.
     */
    private boolean muted = true;
    private boolean showMute = true;
    private boolean mute = false;
    private int videoWidth;
    private int videoHeight;
    private String    playUrl;
    /**
     * One-shot flags: each tracking call sets its flag, and later calls return early until the
     * flag is reset by onComplete, the event listener or restoreMilestones.
     */
    private boolean   playReported     = false;
    private boolean   startReported    = false;
    private boolean   quarterReported  = false;
    private boolean   halfReported     = false;
    private boolean   threeQuarterReported  = false;
    private boolean   bufferingReported    = false;
    /**
     * startTime is stamped by playVideo and replay, so load and error stats report the time
     * elapsed since that stamp.
     */
    private long      startTime;
    /**
     * startPosition is the saved position playback resumed from; it is sent as the start point in
     * reportPlayState.
     */
    private int startPosition = 0;
    /**
     * lastEventType holds the previous player event code; -1 from the constructors matches no
     * case, so the first 1 event cannot be taken as the end of buffering.
     */
    private int       lastEventType;
    /**
     * playCount is passed with every play-event stat so repeated plays of the same ad can be told
     * apart.
     */
    private int playCount = 0;
    private boolean interrupted = false;
    private boolean coverLoaded = false;
    private int scaleMode = SCALE_FIT;
    private Surface videoSurface;

    public VideoPlayCompleteNewView(Context context) {
        super(context);
        // lastEventType is set before initViews, ahead of any listener the player could call once
        // it is attached.
        lastEventType = -1;
        initViews(context);
    }

    public VideoPlayCompleteNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastEventType = -1;
        initViews(context);
    }

    public VideoPlayCompleteNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastEventType = -1;
        initViews(context);
    }

    protected void initViews(Context context) {
        // The layout must contain every id looked up below; findViewById returns null for a
        // missing one and the click listener calls would then throw.
        View.inflate(context, R.layout.adshonor_media_play_with_complete_view, this);
        // The player is created and its listeners attached before the texture listener is set, so
        // onSurfaceAvailable always finds a player when the first surface arrives.
        playerWrapper = PlayerManager.getInstance().createPlayer();
        playerWrapper.init();
        playerWrapper.addPlayerListener(this.playerListener);
        playerWrapper.addVideoSizeListener(this.videoSizeListener);
        playerWrapper.addProgressListener(this.progressListener);
        playerWrapper.addEventListener(this.eventListener);
        textureView = (TextureView)this.findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(this.surfaceTextureListener);
        seekBar = (ProgressBar) findViewById(R.id.min_seek);
        durationText = (TextView) findViewById(R.id.sm_video_duration);
        soundButton = (ImageView) findViewById(R.id.img_sound);
        soundButton.setOnClickListener(muteClickListener);
        replayButton = findViewById(R.id.iv_replay);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        loadingBar = (ProgressBar) findViewById(R.id.progress);
        continueLayout = (LinearLayout) findViewById(R.id.continue_layout);
        continueMessage = (TextView) findViewById(R.id.continue_message);
        continueButton = (ImageView) findViewById(R.id.continue_btn);
        // The retry button on the error panel and the replay icon both restart the current player
        // through replay.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });
        endFrameView = (VideoEndFrameView) findViewById(R.id.fl_complete);
    }

    @Override
    public void setNativeAd(NativeAd2 mNativeAd2) {
        this.nativeAd = mNativeAd2;
    }

    @Override
    public void setOnVideoEventChangedCallback(AdPlayerListener.EventListener onEventChangedListener) {
        this.onEventChangedListener = onEventChangedListener;
    }

    /**
     * The cover goes into this view's own coverImage, using the URL from the ad set by
     * setNativeAd.
     */
    @Override
    public void setCoverImg(ImageView coverImg) {
        loadCover();
    }

    @Override
    public void hideDurationView() {
        // The disabled state doubles as a flag: setDuration and onProgress show the text only
        // while it is enabled, so after this call it stays hidden.
        durationText.setEnabled(false);
        durationText.setVisibility(View.GONE);
    }

    @Override
    public void hideSeekBar() {
        // Alpha 0 keeps the bar in layout and still updated, only invisible, while onStart and
        // onComplete keep toggling its visibility.
        seekBar.setAlpha(0f);
    }

    @Override
    public void disableEndFrame() {
        // onComplete checks isEnabled, so after this call completion hides the end frame instead
        // of binding and showing it.
        endFrameView.setEnabled(false);
    }

    @Override
    public void markInterrupted() {
        // Once set, onPreparing no longer shows the cover image while the player prepares.
        interrupted = true;
    }

    @Override
    public void disableCoverImage() {
        // Like the duration text, the enabled flag is read on completion and error to decide
        // whether the cover is shown.
        coverImage.setEnabled(false);
    }

    /**
     * coverLoaded becomes true only after a successful load, so a failed load is tried again on
     * the next preparing, completion or error.
     */
    private void loadCover() {
        if (coverImage != null && !coverLoaded) {
            AdImageLoader
                    .loadImage(getContext(), nativeAd.getCoverImageUrl(), coverImage, new AdImageLoader.ImageLoadListener() {
                        @Override
                        public void onLoaded(boolean success) {
                            coverLoaded = success;
                            Logger2.debug("Ad.NewVideoPlayCompleteView", "load cover img " + success);
                        }
                    });
        }
    }

    //for video play
    @Override
    public void playVideo(String url, boolean autoPlay) {
        Logger2.debug("Ad.NewVideoPlayCompleteView", "mPlayerWrapper = " + playerWrapper);
        // A player released by releasePlayer is rebuilt here with the same listeners;
        // onSurfaceAvailable is needed because the texture may already be available and its
        // callback will not fire a second time.
        if (playerWrapper == null) {
            playerWrapper = PlayerManager.getInstance().createPlayer();
            playerWrapper.init();
            playerWrapper.addPlayerListener(this.playerListener);
            playerWrapper.addVideoSizeListener(this.videoSizeListener);
            playerWrapper.addProgressListener(this.progressListener);
            playerWrapper.addEventListener(this.eventListener);
            onSurfaceAvailable();
        }
        // autoPlay starts the video muted, and muted is set alike so the first tap on the sound
        // button unmutes.
        mute = autoPlay;
        playerWrapper.setMute(mute);
        loadingBar.setVisibility(View.VISIBLE);
        playUrl = url;
        muted = autoPlay;
        startTime = System.currentTimeMillis();
        // The saved position for this video key lets playback resume; for example, a saved 12000
        // starts the player at 12000 rather than at the beginning.
        startPosition = AdPlayProgressManager.getInstance().getPlayPosition(this.nativeAd.getVideoKey());
        // Milestones already passed in an earlier session are marked reported here so a resumed
        // play does not send them again.
        restoreMilestones();
        Logger2.debug("Ad.NewVideoPlayCompleteView", "start");
        playerWrapper.play(url, startPosition);
        // The counter grows on a fresh start or on the first play of this view, but not on a later
        // resume from a saved position.
        if (startPosition == 0 || playCount == 0) {
            playCount++;
        }
    }

    /**
     * Flags are only ever set here, never cleared; a stored QUARTER, HALF or THREEQUARTER marks
     * that milestone and all earlier ones, and any other stored value leaves the flags as they
     * are.
     */
    private void restoreMilestones() {
        AdPlayProgressManager.ProgressMilestone milestone = AdPlayProgressManager.getInstance().getMilestone(this.nativeAd.getVideoKey());
        if (milestone == AdPlayProgressManager.ProgressMilestone.QUARTER) {
            quarterReported = true;

        } else if(milestone == AdPlayProgressManager.ProgressMilestone.HALF){
            quarterReported = true;
            halfReported = true;

        } else if(milestone == AdPlayProgressManager.ProgressMilestone.THREEQUARTER){
            quarterReported = true;
            halfReported = true;
            threeQuarterReported = true;
        }
    }

    /**
     * The player restarts while startPosition keeps its old value; the error panel and end frame
     * are hidden, and the sound button comes back only when mute controls are allowed.
     */
    public void replay() {
        if (playerWrapper == null) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.GONE);
        endFrameView.setVisibility(View.GONE);
        if (this.showMute) {
            soundButton.setVisibility(View.VISIBLE);
        }
        startTime = System.currentTimeMillis();
        playerWrapper.restart();
        playCount++;
    }

    @Override
    public void startPlayback() {
        if (playerWrapper == null) {
            return;
        }
        playerWrapper.start();
    }

    @Override
    public void pausePlayback() {
        if (playerWrapper == null) {
            return;
        }
        playerWrapper.pause();
        // Only the pause and resume that come through this API are tracked as user actions; player
        // pause events go through reportPause instead.
        if (this.nativeAd != null) {
            this.nativeAd.trackUserPause();
        }
    }

    @Override
    public void resumePlayback() {
        if (playerWrapper == null) {
            return;
        }
        playerWrapper.resume();
        if (this.nativeAd != null) {
            this.nativeAd.trackUserResume();
        }
    }

    public void seekTo(int position) {
        if (playerWrapper == null) {
            return;
        }
        playerWrapper.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return playerWrapper != null && playerWrapper.getState() == PlayerState.STARTED;
    }

    @Override
    public boolean isPlayComplete() {
        // Completion is read from the milestone stored for the video key rather than from the
        // player, so it holds even after the player is released; nativeAd must be set.
        AdPlayProgressManager.ProgressMilestone milestone = AdPlayProgressManager.getInstance().getMilestone(this.nativeAd.getVideoKey());
        return milestone == AdPlayProgressManager.ProgressMilestone.COMPLETE;
    }

    @Override
    public void pauseAndSaveProgress() {
        // The position is saved only when the ad allows progress restore and the player is
        // playing; the pause happens either way once that check passes.
        if (playerWrapper == null || !this.nativeAd.supportsProgressRestore()) {
            return;
        }
        if (playerWrapper.isPlaying()) {
            AdPlayProgressManager.getInstance().savePlayPosition(this.nativeAd.getVideoKey(), playerWrapper.getCurrentPosition());
        }
        playerWrapper.pause();
    }


    @Override
    public void releasePlayer() {
        if (playerWrapper == null) {
            return;
        }
        Logger2.debug("Ad.NewVideoPlayCompleteView", "releasePlayer");
        // After release the field is nulled, and that null is what the early returns in the other
        // methods test for.
        playerWrapper.release();
        playerWrapper = null;
    }

    @Override
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        applyVideoSize();
    }

    @Override
    public void setMuteState(boolean mute) {
        // With mute controls hidden the video is always silent: the button is gone and volume is
        // forced to 0 whatever the argument is.
        if (this.showMute) {
            soundButton.setVisibility(View.VISIBLE);
            soundButton.setSelected(mute);
            if (playerWrapper != null) {
                // The player takes volume as 0 or 100, while the ad is told the same state as 0.0
                // or 1.0.
                playerWrapper.setVolume(mute ? 0 : 100);
            }
            if (nativeAd != null) {
                nativeAd.onVolumeChanged(mute ? 0.0f : 1.0f);
            }
        } else {
            soundButton.setVisibility(View.GONE);
            if (playerWrapper != null) {
                playerWrapper.setVolume(0);
            }
            if (nativeAd != null) {
                nativeAd.onVolumeChanged(0.0f);
            }
        }
    }

    @Override
    public void setShowMute(boolean showMute) {
        this.showMute = showMute;
    }

    @Override
    public void setDuration(int duration) {
        seekBar.setMax(duration);
        // Remaining time is shown, not total: a duration of 30000 with a saved position of 12000
        // formats 18000.
        durationText.setVisibility(durationText.isEnabled()? View.VISIBLE : View.GONE);
        if (nativeAd != null) {
            durationText.setText(SizeFormatter.formatDuration(duration - AdPlayProgressManager
                    .getInstance().getPlayPosition(nativeAd.getVideoKey())));
        } else {
            durationText.setText(SizeFormatter.formatDuration(duration));
        }
    }

    @Override
    public int getDuration() {
        if (null == playerWrapper) {
            return 0;
        }
        return playerWrapper.getDuration();
    }

    @Override
    public boolean isEndFrameShowing() {
        return endFrameView != null && endFrameView.getVisibility() == View.VISIBLE;
    }

    public void setCurrentProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * The secondary progress on the bar shows how far the video has buffered, in the same units as
     * the main progress.
     */
    public void setCachDuraion(int secondDuration) {
        seekBar.setSecondaryProgress(secondDuration);
    }

    private void onPrepareSuccess() {
        if (playerWrapper == null) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        // A successful prepare is reported as a video load with status "success" and the time
        // since startTime.
        AdStatsReporter.collectVideoLoad(nativeAd.getPlacementId(),
                nativeAd.getAdId(), playUrl,
                "success", System.currentTimeMillis() - startTime);
    }

    private void onStart() {
        if (playerWrapper == null) {
            return;
        }
        // Start is reported before play so the START milestone is stored before the play tracking
        // call; both are one-shot until their flags are reset.
        reportStart();
        reportPlay(playerWrapper.getCurrentPosition());
        seekBar.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    private void onComplete() {
        // The end frame is bound to the ad and the autoPlay mute state only when it is enabled and
        // an ad is set; otherwise it is hidden.
        if (endFrameView.isEnabled() && nativeAd != null) {
            endFrameView.bindAd(nativeAd, endFrameExtras, mute);
            endFrameView.setVisibility(View.VISIBLE);
        } else {
            endFrameView.setVisibility(View.GONE);
        }
        loadCover();
        coverImage.setVisibility(coverImage.isEnabled()? View.VISIBLE : View.GONE);
        seekBar.setVisibility(View.GONE);
        soundButton.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        // The saved position is cleared and the milestone set to COMPLETE, so the next playVideo
        // starts at 0 and isPlayComplete returns true.
        AdPlayProgressManager.getInstance().clearPlayPosition(nativeAd.getVideoKey());
        AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(),
                AdPlayProgressManager.ProgressMilestone.COMPLETE);
        reportComplete();
        // Clearing the flags after reporting completion lets a replay send start, play and every
        // milestone again; bufferingReported is left set.
        quarterReported = false;
        halfReported = false;
        threeQuarterReported = false;
        playReported = false;
        startReported = false;
        startTime = 0;
    }

    private void onError2(String reason) {
        if (playerWrapper != null) {
            playerWrapper.pause();
        }
        loadingBar.setVisibility(View.GONE);
        continueLayout.setVisibility(View.VISIBLE);
        loadCover();
        coverImage.setVisibility(coverImage.isEnabled() ? View.VISIBLE: View.GONE);
        seekBar.setVisibility(View.GONE);

        // The three I/O-related reasons get the network message, any other reason the generic
        // error text; the reason string itself is reported as the load status.
        String message = getResources().getString(R.string.adshonor_media_player_error_wrong);
        if ("error_io".equals(reason) || "error_open_failed".equals(reason) || "error_network".equals(reason)) {
            message = getResources().getString(R.string.adshonor_media_network_err_new_msg);
        }
        continueMessage.setText(message);
        AdStatsReporter.collectVideoLoad(nativeAd.getPlacementId(),
                nativeAd.getAdId(),
                playUrl, reason, System.currentTimeMillis() - startTime);
    }

    /**
     * Percent is turned into a position on the bar: a total of 30000 at 40 percent gives 12000 as
     * the secondary progress.
     */
    private void onBufferUpdate(int percent) {
        if (playerWrapper == null) {
            return;
        }
        int total = playerWrapper.getDuration();
        int buffer = total * percent / 100;
        setCachDuraion(buffer);
    }

    private void onProgress(int progress) {
        // Updates are ignored unless the player is in the STARTED state, so callbacks during pause
        // or preparation change neither the UI nor the saved position.
        if (playerWrapper == null || !isPlaying()) {
            return;
        }
        int position = progress;
        int total = playerWrapper.getDuration();
        // Position is capped at the total when one is known: total 30000 with progress 30200 shows
        // 0 remaining and a full bar; with total 0 the value is left as it is.
        if (position > total && total > 0) {
            position = total;
        }
        durationText.setText(SizeFormatter.formatDuration(total - position));
        durationText.setVisibility(durationText.isEnabled()? View.VISIBLE : View.GONE);
        setCurrentProgress(position);

        // The saved position is read from the player again, not the capped value, and is what
        // playVideo and setDuration resume from.
        AdPlayProgressManager.getInstance().savePlayPosition(nativeAd.getVideoKey(), playerWrapper.getCurrentPosition());
        reportMilestones(position);
    }

    private void reportPlay(int position) {
        if (nativeAd == null) {
            return;
        }
        if (playReported) {
            return;
        }
        nativeAd.trackPlay(position);
        Logger2.debug("Ad.NewVideoPlayCompleteView", "statsPlay : " + position);
        playReported = true;
    }

    private void reportStart() {
        if (nativeAd == null || playerWrapper == null) {
            return;
        }
        // The position is logged on every call, even when the start has already been reported.
        Logger2.debug("Ad.NewVideoPlayCompleteView", "statsStart pos : " + playerWrapper.getCurrentPosition());
        if (startReported) {
            return;
        }
        nativeAd.trackStart();
        AdStatsReporter.collectPlayEvent(nativeAd.getPosId(),
                nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getCreativeType(), "item", "start", playCount);
        AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(),
                AdPlayProgressManager.ProgressMilestone.START);
        startReported = true;
        Logger2.debug("Ad.NewVideoPlayCompleteView", "statsStart");
    }

    private void reportBuffering() {
        if (nativeAd == null || bufferingReported) {
            return;
        }
        nativeAd.trackBuffering();
        bufferingReported = true;
        Logger2.debug("Ad.NewVideoPlayCompleteView", "statsBuffering");
    }

    private void reportBufferFinish() {
        if (nativeAd == null) {
            return;
        }
        nativeAd.trackBufferFinish();
        Logger2.debug("Ad.NewVideoPlayCompleteView", "statsBufferFinish");
    }

    private void reportPause() {
        if (nativeAd == null) {
            return;
        }
        nativeAd.trackPause();
        Logger2.debug("Ad.NewVideoPlayCompleteView", "statsPause");
    }

    private void reportComplete() {
        if (nativeAd == null || playerWrapper == null) {
            return;
        }
        nativeAd.trackComplete(playerWrapper.getDuration());
        AdStatsReporter.collectPlayEvent(nativeAd.getPosId(),
                nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getCreativeType(), "item", "complete", playCount);
        Logger2.debug("Ad.NewVideoPlayCompleteView", "statsComplete");
    }

    private void reportMilestones(int position) {
        if (playerWrapper == null ||  nativeAd == null) {
            return;
        }
        // Once all three flags are set nothing more is sent for this play, including the
        // per-update progress tracking.
        if (quarterReported && halfReported && threeQuarterReported) {
            return;
        }
        nativeAd.trackProgress(position);

        int duration = playerWrapper.getDuration();
        // Each milestone has a window of 500 either side: with a duration of 20000, quarter fires
        // for positions 4500 to 5500, half for 9500 to 10500 and three quarters for 14500 to
        // 15500.
        int quarter = duration / 4;
        int half = duration / 2;
        int threeQuarter = quarter * 3;

        // The else-if chain sends at most one milestone per update; if a short video makes two
        // windows overlap, the earlier milestone is tried first and the next one waits for a later
        // update inside its window.
        if (position >= quarter - 500 && position <= quarter + 500 && !quarterReported) {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "quarter report");
            AdPlayProgressManager.getInstance()
                    .setMilestone(nativeAd.getVideoKey(),
                            AdPlayProgressManager.ProgressMilestone.QUARTER);
            nativeAd.trackQuarter(quarter);
            AdStatsReporter.collectPlayEvent(nativeAd.getPosId(),
                    nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getCreativeType(), "item", "quarter", playCount);
            quarterReported = true;
        } else if(position >= half - 500 && position <= half + 500 && !halfReported){
            Logger2.debug("Ad.NewVideoPlayCompleteView", "half report");
            AdPlayProgressManager.getInstance()
                    .setMilestone(nativeAd.getVideoKey(),
                            AdPlayProgressManager.ProgressMilestone.HALF);
            nativeAd.trackHalf(half);
            AdStatsReporter.collectPlayEvent(nativeAd.getPosId(),
                    nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getCreativeType(), "item", "half", playCount);
            halfReported = true;
        } else if(position >= threeQuarter - 500 && position <= threeQuarter + 500 && !threeQuarterReported){
            Logger2.debug("Ad.NewVideoPlayCompleteView", "threeQuarter report");
            AdPlayProgressManager.getInstance().setMilestone(nativeAd.getVideoKey(), AdPlayProgressManager.ProgressMilestone.THREEQUARTER);
            nativeAd.trackThreeQuarter(threeQuarter);
            AdStatsReporter.collectPlayEvent(nativeAd.getPosId(),
                    nativeAd.getAdId(), nativeAd.getCreativeId(), nativeAd.getPlacementId(), nativeAd.getCreativeType(), "item", "threequarter", playCount);
            threeQuarterReported = true;
        }
    }

    private void reportPlayState(boolean needCheckEvent) {
        if (nativeAd == null || playerWrapper == null) {
            return;
        }
        // With needCheckEvent the report is sent only when the previous event was 1, which in the
        // event listener means only when a 3 event directly follows a 1.
        if (needCheckEvent && lastEventType != 1) {
            return;
        }
        // Nothing is reported while position or duration is 0, that is, before the player has any
        // progress to report.
        if (playerWrapper.getCurrentPosition()  == 0 || playerWrapper.getDuration() == 0) {
            return;
        }
        AdStatsReporter.collectPlayProgress(nativeAd.getPlacementId(), nativeAd.getAdId(), playerWrapper.getDuration(),
                startPosition, playerWrapper.getCurrentPosition(), videoHeight, videoWidth);
    }

    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPreparing() {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "   ============================  onPreparing()");
            // Showing the cover while preparing is skipped once markInterrupted has been called.
            if (!interrupted) {
                loadCover();
                coverImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBuffering() {
            Logger2.debug("Ad.NewVideoPlayCompleteView", " ============================    onBuffering()");
        }

        @Override
        public void onPrepared() {
            Logger2.debug("Ad.NewVideoPlayCompleteView", " ============================   onPrepared()");
            onPrepareSuccess();
        }

        @Override
        public void onStarted() {
            Logger2.debug("Ad.NewVideoPlayCompleteView", " ============================   onStarted()");
            onStart();
        }

        @Override
        public void onCompleted() {
            Logger2.debug("Ad.NewVideoPlayCompleteView", " ============================  onCompleted");
            onComplete();
        }

        @Override
        public void onSeekCompleted() {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "onSeekCompleted()");
        }

        @Override
        public void onInterrupt() {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "onInterrupt()");
        }

        @Override
        public void onError(String reason, Throwable throwable) {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "onError() : reason = " + reason);
            onError2(reason);
        }
    };

    /**
     * Buffering percentages and positions are forwarded to onBufferUpdate and onProgress; speed
     * updates are not used.
     */
    private AdPlayerListener.ProgressListener progressListener = new AdPlayerListener.ProgressListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            onBufferUpdate(percent);
        }

        @Override
        public void onProgressUpdate(int position) {
            onProgress(position);
        }

        @Override
        public void onSpeedUpdate(int speed) {

        }
    };

    private AdPlayerListener.OnVideoSizeChangedListener videoSizeListener = new AdPlayerListener.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int displayWidth, int displayHeight, int sarNum, int sarDen) {
            // A zero size only reapplies the last known size, for instance after a scale mode
            // change; an unchanged size returns early so the texture is not laid out again.
            if (width != 0 && height != 0) {
                if (videoWidth == width && videoHeight == height) {
                    return;
                }
                Logger2.debug("Ad.NewVideoPlayCompleteView", "video size: width: " + width + ", height: " + height);
                videoWidth = width;
                videoHeight = height;
                adjustVideoSize(videoWidth, videoHeight);
            } else {
                applyVideoSize();
            }
        }

        @Override
        public void onVideoRotationChanged(int videoRatation) {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "onVideoSizeChange ration: " + videoRatation);
            applyVideoSize();
        }
    };

    // event 8 is buffering, 1 follows it when buffering ends, 2 is pause
    private AdPlayerListener.EventListener eventListener = new AdPlayerListener.EventListener() {
        @Override
        public void onEventChanged(int eventType) {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "onEventChanged() : eventType = " + eventType);
            switch (eventType) {
                // Buffering is tracked once per view, since bufferingReported is never reset,
                // while the end of buffering is tracked each time a 1 follows an 8.
                case 8:
                    reportBuffering();
                    break;
                case 1:
                    if (lastEventType == 8) {
                        reportBufferFinish();
                    }
                    break;
                // Events 3 and 4 both report play state and allow play to be tracked again; only 4
                // also clears the start flag and skips the check on the previous event.
                case 3:
                    reportPlayState(true);
                    playReported = false;
                    break;
                case 4:
                    reportPlayState(false);
                    playReported = false;
                    startReported = false;
                    break;
                case 2:
                    reportPause();
                    break;
                default:
                    break;
            }
            // The event is recorded before the outside callback runs, so the next event compares
            // against this one whatever the callback does.
            lastEventType = eventType;
            if (onEventChangedListener != null) {
                onEventChangedListener.onEventChanged(eventType);
            }
        }
    };

    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button flips muted and setMuteState applies it to the button, the player volume
            // and the ad.
            if (muted) {
                muted = false;
                setMuteState(muted);
            } else {
                muted = true;
                setMuteState(muted);
            }

        }
    };

    private void onSurfaceAvailable() {
        // A surface is made only when both a player and an available texture exist; the old
        // Surface is released first so only one wraps the texture at a time.
        if (playerWrapper != null && textureView.isAvailable()) {
            if (videoSurface != null) {
                videoSurface.release();
            }
            videoSurface = new Surface(textureView.getSurfaceTexture());
            playerWrapper.setSurface(videoSurface);
        }
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "onSurfaceTextureAvailable() = " + surface.hashCode());
            onSurfaceAvailable();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger2.debug("Ad.NewVideoPlayCompleteView", "onSurfaceTextureDestroyed() = " + surface.hashCode());
            // The player is detached before the Surface is released so it never draws into a
            // released surface; returning true lets the TextureView release its SurfaceTexture.
            if (videoSurface != null) {
                if (playerWrapper != null) {
                    playerWrapper.setSurface(null);
                }
                videoSurface.release();
                videoSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private void applyVideoSize() {
        // Nothing is sized until onVideoSizeChanged has stored a nonzero width and height.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        adjustVideoSize(videoWidth, videoHeight);
    }

    /**
     * Sizes the texture to the video. widthRatio and heightRatio say how many times the video's width and
     * height exceed the view's. Dividing both video sides by the larger ratio gives the biggest
     * box that fits inside the view with the video's aspect. Example: a 1920x1080 video in a
     * 960x960 view gives 2.0 and 1.125, so w=960 and h=540.
     */
    private void adjustVideoSize(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Logger2.verbose("Ad.NewVideoPlayCompleteView", "doAdjustVideoSize() " + videoWidth + "/" + videoHeight + ", " + viewWidth + "/" + viewHeight);

        float widthRatio = (float) videoWidth / (float) viewWidth;
        float heightRatio = (float) videoHeight / (float) viewHeight;

        float altV = Math.max(widthRatio, heightRatio);
        int w = (int) Math.ceil(videoWidth / altV);
        int h = (int) Math.ceil(videoHeight / altV);

        // A zero product means the box came out empty, for example when the view is not laid out
        // yet and a side ratio is infinite; the view's own size is used instead.
        if (0 == h * w) {
            w = viewWidth;
            h = viewHeight;
        }

        if (textureView != null) {

            if (scaleMode == SCALE_FILL) {
                // Fill scales the short side up by the ratio of the two ratios: 1920x1080 in
                // 960x960 gives 2.0/1.125 = 1.78, so the content is stretched to about 1706 wide
                // and shifted by (960 - 1706)/2 = -373 to stay centred, cropping the left and
                // right edges.
                float scale = altV / Math.min(widthRatio, heightRatio);
                Matrix matrix = new Matrix();
                if (altV == widthRatio) {
                    matrix.postScale(scale, 1f);
                    matrix.postTranslate((viewWidth - viewWidth * scale) / 2.0f, 0f);
                } else {
                    matrix.postScale(1f, scale);
                    matrix.postTranslate(0f, (viewHeight - viewHeight * scale) / 2.0f);
                }
                textureView.setTransform(matrix);
                // For fill the texture matches the parent and the matrix does the cropping; for
                // fit it gets the computed box, centred in the frame.
                textureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                textureView.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
            }
        }

        if (playerWrapper != null) {
            // The player is given the fitted box size in both modes, not the cropped size used for
            // fill.
            playerWrapper.setDisplaySize(w, h);
        }
    }
}
