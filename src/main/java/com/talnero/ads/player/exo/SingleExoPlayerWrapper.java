/*
 * Wraps one ExoPlayer instance behind the ad player interface, turning its callbacks into
 * PlayerState values and forwarding events to registered listeners on the main thread. init()
 * starts a background thread shared by all wrappers and creates the player. start() checks a URL,
 * turns it into a Uri and builds a media source over a cache-backed data source, choosing one of
 * three source kinds by the type inferred from the Uri. While a player exists, a handler on the
 * background thread re-posts a progress tick every 500 ms that copies the position into the shared
 * MediaData. Preloading, stream downloads, cache checks and cache removal use the same cache
 * outside playback.
 */
package com.talnero.ads.player.exo;

import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j.a.r;
import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.j.m;
import com.google.android.exoplayer2.j.n;
import com.google.android.exoplayer2.j.o;
import com.google.android.exoplayer2.j.q;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.d.k;
import com.google.android.exoplayer2.source.u;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.g;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.y;
import com.talnero.common.util.Registry;
import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.ads.config2.AppEnvironment;
import com.talnero.ads.download.DownloadUtils;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.MediaData;
import com.talnero.ads.player.MediaType;
import com.talnero.ads.player.PlayerErrorUtils;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerMetadata;
import com.talnero.ads.player.PlayerState;
import com.talnero.ads.player.exo.bandwidth.BandwidthEstimation;
import com.talnero.ads.player.exo.bandwidth.BandwidthMeterProvider;
import com.talnero.ads.player.exo.download.CacheDownloader;
import com.talnero.ads.player.exo.download.DashDownloader;
import com.talnero.ads.player.exo.download.HlsDownloader;
import com.talnero.ads.player.exo.http.HttpDataSourceFactory;
import com.talnero.ads.player.exo.http.UserAgentProvider;
import com.talnero.ads.store.AdConfigStore;
import com.talnero.ads.sharemob.AdConfig;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONObject;

/**
 * Extending EmptyPlayerListener lets the instance itself be registered with the player in
 * createPlayer(). It receives the video size, surface and status callbacks through the a(...)
 * overrides near the end, and its own listener fields get the translated events.
 */
public class SingleExoPlayerWrapper extends EmptyPlayerListener {
    /**
     * Passed to the extractor source factory in createMediaSource(). createLoadControl() may
     * overwrite it from min_retry_count, and it runs in createPlayer() before any start(), so a
     * configured value is the one that gets used.
     */
    private int retryCount = 6;

    /**
     * Runs on handlerThread's looper, so updateProgress() runs off the main thread and reads the
     * volatile state and player fields that other threads write. It handles only
     * MSG_UPDATE_PROGRESS.
     */
    private class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PROGRESS) {
                updateProgress();
            }
        }
    }

    /**
     * AdConfigStore key whose value is a JSON object of buffer and retry overrides read by
     * createLoadControl().
     */
    public static final String CUSTOM_PARAM_KEY = "exo_custom_param";
    /**
     * Also used as the name of the shared HandlerThread.
     */
    private static String TAG = "Ad.SingleExoPlayerWrapper";

    /**
     * Holds the last value given to setVolume, unclamped, and getVolume() returns it as is.
     */
    private int volume = 100;
    /**
     * Set by seekTo() and cleared by notifySeekFinished(). While it is true, progress ticks and
     * updatePlayPosition() keep the stored position instead of reading the player.
     */
    private boolean seeking = false;

    /**
     * Volatile because callers, the player listener and the progress thread all read and write it.
     */
    private volatile PlayerState state = PlayerState.IDLE;

    /**
     * Null before init(), after release() and after an error that is not restarted. Most public
     * methods return early while it is null.
     */
    private volatile af exoPlayer;
    private MediaType mediaType;
    private Handler mainHandler;
    private PlayerHandler playerHandler;
    private PlayerListener playerCallback;
    private AdPlayerListener.ProgressListener progressListener;
    private AdPlayerListener.OnVideoSizeChangedListener videoSizeListener;
    private AdPlayerListener.EventListener eventListener;
    private AdPlayerListener.PlayerStateListener stateListener;
    /**
     * Describes the current media: url, position, duration, size and its own playWhenReady. It is
     * replaced on each start() that gets past the duplicate check, and kept after stop() so
     * resume() can prepare again.
     */
    private MediaData mediaInfo;
    /**
     * The surface or view last given to the player; setDisplay() uses its type to pick the
     * matching call when clearing.
     */
    private volatile Object display;
    /**
     * Static, so it is built by the first wrapper that is constructed. Later wrappers reuse it
     * with that wrapper's meter and cache.
     */
    private static j.a_2 dataSourceFactory;
    private o bandwidthMeter;

    /**
     * Copied into each new MediaData in start(); startAndPlay() forces it to true for one call
     * only.
     */
    private boolean playWhenReady = false;

    private r cache;

    /**
     * Shared by all instances; init() replaces it only when it is missing or no longer alive.
     */
    private static HandlerThread handlerThread;

    /**
     * Any failure while building the meter or the shared data source factory is swallowed, leaving
     * the field null. The null check on bandwidthMeter always holds for a new instance.
     */
    public SingleExoPlayerWrapper(MediaType mediaType) {
        this.mediaType = mediaType;
        try {
            if (bandwidthMeter == null) {
                bandwidthMeter = new o();
            }

            if (dataSourceFactory == null) {
                dataSourceFactory = createDataSourceFactory(true);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Must run before the other methods. It creates mainHandler, which every notify method posts
     * to, and the player that almost every call checks for.
     */
    @Override
    public void init() {
        // Create handler thread
        if (handlerThread == null || !handlerThread.isAlive()) {
            // A thread that has died is quit and replaced, so the handler check below rebuilds
            // against the new looper.
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
        }
        // A handler bound to an old thread's looper would drop its ticks, so it is rebuilt;
        // mainHandler is created at the same time.
        if (playerHandler == null || playerHandler.getLooper() != handlerThread.getLooper()) {
            playerHandler = new PlayerHandler(handlerThread.getLooper());

            mainHandler = new Handler(Looper.getMainLooper());
        }

        // createPlayer() returns at once when a player exists, so a repeated init() keeps the
        // current player.
        createPlayer();
    }

    private static final int MSG_UPDATE_PROGRESS = 10;

    private void createPlayer() {

        if (exoPlayer != null) {
            return;
        }

        Logger2.debug(TAG, "doCreatePlayer(): Current state = " + state.toString());
        // A fresh CookieManager that accepts cookies only from the original server is set as the
        // process-wide default each time a player is created. The inequality check always holds
        // for a new instance.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        g_2 defaultRenderersFactory = new g_2(Registry.getContext(), null, 0);
        // The track selector is built around this wrapper's bandwidthMeter, the same one handed to
        // the data source factory.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.a_2.a_3(bandwidthMeter));

        // createLoadControl() reads the stored config again on each player creation and may change
        // retryCount.
        exoPlayer = j_2.a(defaultRenderersFactory, trackSelector, createLoadControl());
        // playerListener gets the state, error and timeline callbacks; the two casts register this
        // wrapper for its own override methods.
        exoPlayer.a(playerListener);
        exoPlayer.b((com.google.android.exoplayer2.video.f_2) this);
        exoPlayer.b((com.google.android.exoplayer2.b.g) this);
        exoPlayer.a(new com.google.android.exoplayer2.k.i(trackSelector));
    }

    @Override
    public void release() {
        releasePlayer();
    }

    /**
     * Sets RELEASED even when there is no player; display is cleared only when a player existed.
     * The handler thread keeps running, but updateProgress() stops rescheduling once exoPlayer is
     * null.
     */
    private void releasePlayer() {
        try {
            Logger2.debug(TAG, "doReleasePlayer(): Current state = " + state.toString() + " Exoplayer == " + exoPlayer);
            state = PlayerState.RELEASED;

            if (exoPlayer != null) {
                exoPlayer.n();
                exoPlayer = null;
                display = null;
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "doReleasePlayer(): Release occure exception " + e.toString());
        }
    }

    /**
     * Prepares from position 0; whether playback begins depends on the playWhenReady field.
     */
    @Override
    public void prepare(String url) {
        start(url, 0);
    }

    /**
     * Steps run in order: optional URL conversion, source check, player check, duplicate check,
     * then a new MediaData, an optional seek, the Uri and the media source. Any exception after
     * notifyPreparing() is reported as prepare_failed.
     */
    @Override
    public void start(String url, int playPos) {
        if (AppEnvironment.isEnabled()) {
            url = DownloadUtils.convertUrl(url);
        }

        Logger2.debug(TAG, "preparePlayer(): " + playPos + ", " + url);
        // isSourceValid() reports its own error key, so nothing more is needed here.
        if (!isSourceValid(url)) {
            return;
        }

        Logger2.debug(TAG, "preparePlayer(): Received message");

        if (exoPlayer == null) {
            Logger2.debug(TAG, "preparePlayer(): No player.");
            return;
        }

        // The same URL is ignored while still active; only STOPPED, RELEASED, COMPLETED and ERROR
        // let it go through again, which restart() and resumePlayer() rely on.
        if (mediaInfo != null && TextUtils.equals(mediaInfo.url, url) &&
                (state != PlayerState.STOPPED && state != PlayerState.RELEASED && state != PlayerState.COMPLETED && state != PlayerState.ERROR)) {
            Logger2.debug(TAG, "this url has been already preparing");
            return;
        }

        notifyPreparing();

        try {
            Logger2.debug(TAG, "preparePlayer(): Current state = " + state.toString());
            // The previous position, duration and size are dropped with the old MediaData.
            mediaInfo = new MediaData(url, playWhenReady);

            // State becomes PREPARED before the source is handed over; the listener later moves it
            // to BUFFERING_START, STARTED or COMPLETED.
            state = PlayerState.PREPARED;

            if (mediaInfo.playWhenReady) {
                exoPlayer.a(true);
            }

            mediaInfo.position = playPos;

            // For start(url, 5000) the seek to 5000 happens before the source is handed over, and
            // the second argument below is then false; for position 0 it is true.
            boolean needSeek = playPos != 0;
            if (needSeek) {
                exoPlayer.a((long) playPos);
            }
            // Runs even without a seek, which clears seeking and posts onSeekCompleted to
            // playerCallback.
            notifySeekFinished();

            Uri uri;
            if (isNetworkUrl(mediaInfo.url)) {
                uri = Uri.parse(mediaInfo.url);
            } else {
                if (isContentUri(mediaInfo.url)) {
                    mediaInfo.url = DiskCacheFile.fromPath(mediaInfo.url).toFile().getAbsolutePath();
                }
                uri = isFileUri(mediaInfo.url) ? Uri.parse(mediaInfo.url) : Uri.parse(Uri.encode(mediaInfo.url));
            }
            // createMediaSource() throws IllegalStateException for a type it does not handle; the
            // catch below turns that into prepare_failed.
            exoPlayer.a(createMediaSource(uri, null), !needSeek, true);
            // Posted right after the source is handed over, before the player reports buffering or
            // ready.
            notifyPrepared();
        } catch (Exception e) {
            // Leaves state at ERROR, from which resume() and restart() can prepare again.
            notifyError("prepare_failed", e);
            Logger2.debug(TAG, "doPreparePlay(): Occure exception " + e.toString());
        }
    }

    /**
     * Acts only from PREPARED, STARTED, PAUSED, COMPLETED or BUFFERING_START and posts event 3.
     * mediaInfo is kept so a later resume() prepares again at the saved position.
     */
    @Override
    public void stop() {
        if (mediaInfo == null || exoPlayer == null) {
            Logger2.debug(TAG, "stopPlay(): No media data or no media player.");
            return;
        }

        Logger2.debug(TAG, "doStopPlay(): Current state = " + state.toString());

        if (state == PlayerState.PREPARED || state == PlayerState.STARTED
                || state == PlayerState.PAUSED || state == PlayerState.COMPLETED
                || state == PlayerState.BUFFERING_START) {
            try {
                state = PlayerState.STOPPED;

                exoPlayer.m();
                notifyEvent(3);
            } catch (Exception e) {
                Logger2.debug(TAG, "doStopPlay(): Occure exception " + e.toString());
            }
        } else {
            Logger2.debug(TAG, "doStopPlay(): Do nothing as state = " + state.toString());
        }
    }

    @Override
    public void resume() {
        resumePlayer();
    }

    /**
     * Chooses the action by state. PAUSED and BUFFERING_START resume in place. STOPPED and
     * RELEASED prepare again at the saved position, COMPLETED prepares again from 0, and ERROR
     * goes through restart(). PREPARED and STARTED fall to the default and do nothing.
     */
    private void resumePlayer() {
        if (mediaInfo == null || exoPlayer == null) {
            Logger2.debug(TAG, "doResumePlay(): No media data or no media player.");
            return;
        }

        Logger2.debug(TAG, "doResumePlay(): Current state = " + state.toString());

        // Set before the switch, so it changes even when the state leads to no action.
        mediaInfo.playWhenReady = true;
        switch (state) {
            case PAUSED:
            case BUFFERING_START:
                resumeExoPlayer();
                break;
            case STOPPED:
            case RELEASED:
                // A position that reached the end rewinds: with position 30000 and duration 30000,
                // playback prepares again from 0.
                if (mediaInfo.position == mediaInfo.duration) {
                    mediaInfo.position = 0;
                }
                startAndPlay(mediaInfo.url, mediaInfo.position);
                break;
            case COMPLETED:
                mediaInfo.position = 0;
                startAndPlay(mediaInfo.url, mediaInfo.position);
                break;
            case ERROR:
                restart();
                break;
            default:
                Logger2.debug(TAG, "doResumePlay(): Do nothing as invalid state = " + state.toString());
                break;
        }

    }

    /**
     * Prepares with playWhenReady set for this call only, so the new media plays once ready.
     */
    private void startAndPlay(String url, int playPos) {
        boolean saved = playWhenReady;
        playWhenReady = true;
        try {
            start(url, playPos);
        } finally {
            playWhenReady = saved;
        }
    }

    /**
     * Does not change state itself; state becomes STARTED only when the listener next gets a ready
     * report with playWhenReady. Event 1 is posted right away.
     */
    private void resumeExoPlayer() {
        if (mediaInfo == null || exoPlayer == null) {
            Logger2.debug(TAG, "resumeExo(): No media data or no media player.");
            return;
        }

        // Check state
        if (state != PlayerState.PAUSED && state != PlayerState.BUFFERING_START) {
            Logger2.debug(TAG, "resumeExo(): No action, mCurrentState = " + state.toString());
            return;
        }

        try {
            Logger2.debug(TAG, "doPausePlay(): Current state = " + state.toString());

            mediaInfo.playWhenReady = true;
            exoPlayer.a(true);
            notifyEvent(1);
        } catch (Exception e) {
            Logger2.debug(TAG, "doPausePlay(): Occure exception " + e.toString());
        }
    }

    @Override
    public void pause() {
        pausePlayer();
    }

    /**
     * Acts from any state except PAUSED, COMPLETED and RELEASED, including PREPARED, STOPPED and
     * ERROR, and in each of them moves state to PAUSED and posts event 2.
     */
    private void pausePlayer() {
        if (mediaInfo == null || exoPlayer == null) {
            Logger2.debug(TAG, "doPausePlay(): No media data or no media player.");
            return;
        }

        // Check state
        if (state == PlayerState.PAUSED) {
            Logger2.debug(TAG, "doPausePlay(): No action, mCurrentState = " + state.toString());
            return;
        }

        if (state == PlayerState.COMPLETED || state == PlayerState.RELEASED) {
            Logger2.debug(TAG, "doPausePlay(): can not pause, state = " + state.toString());
            return;
        }

        try {
            Logger2.debug(TAG, "doPausePlay(): Current state = " + state.toString());

            state = PlayerState.PAUSED;
            mediaInfo.playWhenReady = false;
            exoPlayer.a(false);
            notifyEvent(2);
        } catch (Exception e) {
            Logger2.debug(TAG, "doPausePlay(): Occure exception " + e.toString());
        }
    }

    /**
     * Acts only from STOPPED, COMPLETED or ERROR, and returns true in those states. Completed media
     * seeks back to 0, stopped media re-prepares from 0, and an error re-prepares at the saved
     * position. Returns
     * false otherwise, including when there is no media or player.
     */
    @Override
    public boolean restart() {
        if (mediaInfo == null || exoPlayer == null) {
            Logger2.debug(TAG, "reStart(): No media data or no media player.");
            return false;
        }

        Logger2.debug(TAG, "reStart(): Current state = " + state.toString());
        if (getState() == PlayerState.STOPPED || getState() == PlayerState.COMPLETED || getState() == PlayerState.ERROR) {
            if (getState() == PlayerState.COMPLETED) {
                mediaInfo.playWhenReady = true;
                // State stays COMPLETED here and moves on only when the listener next reports
                // buffering or ready.
                seekTo(0);
            } else {
                mediaInfo.playWhenReady = true;
                // STOPPED and ERROR are excluded from prepare()'s duplicate check, so the same url
                // goes through again.
                startAndPlay(mediaInfo.url, getState() == PlayerState.STOPPED ? 0 : mediaInfo.position);
            }
            return true;
        }

        return false;
    }

    /**
     * seeking is set before the checks. With no player it stays true, and progress reads keep the
     * stored position until notifySeekFinished() runs in a later start().
     */
    @Override
    public void seekTo(int playPos) {
        seeking = true;
        if (mediaInfo != null) {
            mediaInfo.position = playPos;
        }

        if (mediaInfo == null || exoPlayer == null) {
            Logger2.debug(TAG, "doSeekTo(): No media data or no player.");
            return;
        }

        Logger2.debug(TAG, "doSeekTo(): Current state = " + state.toString());

        try {
            mediaInfo.position = playPos;
            exoPlayer.a((long) playPos);
            notifySeekFinished();
        } catch (Exception e) {
            Logger2.debug(TAG, "doSeekTo(): Occure exception " + e.toString());
        }
    }

    /**
     * The buffered percentage is posted on every call that has media and a player. The position is
     * the duration when forceNotifyPosition is set, a fresh player read when STARTED and not
     * seeking, and the last stored value otherwise.
     */
    @Override
    public int updatePlayPosition(boolean forceNotifyPosition) {
        if (mediaInfo == null || exoPlayer == null) {
            Logger2.debug(TAG, "updatePlayPosition(): No media data or no player.");
            return 0;
        }

        notifyBufferedPercentage(exoPlayer.v());

        if (forceNotifyPosition) {
            mediaInfo.position = mediaInfo.duration;
        } else if (state == PlayerState.STARTED && !seeking) {
            mediaInfo.position = (int) exoPlayer.t();
        }

        return mediaInfo.position;
    }

    @Override
    public void setSurface(Surface surface) {
        setDisplay((Object) surface);
    }

    @Override
    public void setDisplay(TextureView textureView) {
        setDisplay((Object) textureView);
    }

    /**
     * Three cases: null after a non-null display clears it with the setter that matches the old
     * display's type, a different object is stored and passed on by its type, and the same object
     * does nothing. For example, a TextureView followed by null calls the TextureView setter with
     * null.
     */
    private void setDisplay(Object displayObj) {
        if (exoPlayer == null) {
            Logger2.debug(TAG, "doSetDisplay(): No media player.");
            return;
        }

        try {
            Logger2.debug(TAG, "doSetDisplay(): Current state = " + state.toString());

            if (display != null && displayObj == null) {
                // Clear video surface
                Logger2.debug(TAG, "doSetDisplay(): clear video surface");
                if (display instanceof SurfaceHolder) {
                    exoPlayer.a((SurfaceHolder) displayObj);
                } else if (display instanceof Surface) {
                    exoPlayer.a((Surface) displayObj);
                } else if (display instanceof TextureView) {
                    exoPlayer.a((TextureView) displayObj);
                }
                display = null;
            } else if (display != displayObj) {
                //set video surface
                Logger2.debug(TAG, "doSetDisplay(): set video surface");
                display = displayObj;
                if (displayObj instanceof SurfaceHolder) {
                    exoPlayer.a((SurfaceHolder) displayObj);
                } else if (displayObj instanceof Surface) {
                    exoPlayer.a((Surface) displayObj);
                } else if (displayObj instanceof TextureView) {
                    exoPlayer.a((TextureView) displayObj);
                }
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "doSetDisplay(): occur exception " +e.toString());
        }
    }

    @Override
    public void setVolume(int value) {
        applyVolume(value);
    }

    /**
     * Synchronized so concurrent calls apply in order. Before the clamp the raw value is stored,
     * so setVolume(150) stores 150 but passes 1.0f, and setVolume(-5) passes 0.0f. Without a
     * player nothing is stored and getVolume() keeps the old value.
     */
    private synchronized void applyVolume(int value) {
        if (exoPlayer == null) {
            return;
        }
        // Logs the volume from before this call, because the assignment comes next.
        Logger2.debug(TAG, "doSetVolume(): Current volume = " + volume);
        volume = value;
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }

        float realValue = value * 0.01f;
        exoPlayer.a(realValue);
    }

    /**
     * Called on the handler thread. After completion it reports the duration as the position on
     * every tick; in STARTED without a seek in progress it reads the position from the player. The
     * first tick is posted by the listener when playback is ready.
     */
    private void updateProgress() {
        if (state == PlayerState.COMPLETED && mediaInfo != null) {
            mediaInfo.position = mediaInfo.duration;
            notifyProgress(mediaInfo.position);
        } else if (exoPlayer != null && mediaInfo != null) {
            if (state == PlayerState.STARTED && !seeking) {
                mediaInfo.position = (int) exoPlayer.t();
                notifyProgress(mediaInfo.position);
            }
        }

        if (exoPlayer != null && state == PlayerState.STARTED) {
            notifyBufferedPercentage(exoPlayer.v());
        }
        // Rescheduled while a player exists. sendMessage() drops any pending tick first, so at most
        // one tick is queued.
        if (exoPlayer != null) {
            sendMessage(MSG_UPDATE_PROGRESS, null, 0, 0, 500);
        }
    }

    /**
     * Wraps an upstream source built on the HTTP factory in a cache-backed factory over
     * getCache(). The flag decides whether this wrapper's meter is passed down or null.
     */
    private j.a_2 createDataSourceFactory(boolean isBandwidthMeter) {
        o bandwidthMeter = isBandwidthMeter ? this.bandwidthMeter : null;
        return new com.google.android.exoplayer2.j.a.e_2(
                getCache(),
                new q(Registry.getContext(), bandwidthMeter, createHttpFactory(bandwidthMeter)), 2);
    }

    /**
     * Synchronized so two threads cannot each resolve a cache. The directory depends on mediaType.
     */
    private synchronized r getCache() {
        if (cache != null) {
            return cache;
        }
        File cacheDirectory = new File(AdCacheDirs.getCacheDirectory(Registry.getContext(), mediaType));
        // When no cache is shared for the directory, nothing is stored and every call asks again.
        cache = AdCacheDirs.sharedCache(cacheDirectory, mediaType);
        return cache;
    }

    /**
     * Defaults: 15000 ms min buffer, 30000 ms max buffer, 100 ms before first playback, 5000 ms
     * after a rebuffer, 65536-byte allocations, automatic byte target, time preferred over size.
     */
    private ExoLoadControl createLoadControl() {
        int minBufferMs = ExoLoadControl.DEFAULT_MIN_BUFFER_MS;
        int maxBufferMs = ExoLoadControl.DEFAULT_MAX_BUFFER_MS;
        int bufferForPlaybackMs = ExoLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS;
        int bufferForPlaybackAfterRebufferMs = ExoLoadControl.DEFAULT_BUFFER_FOR_REBUFFER_MS;
        int individualAllocationSize = 65536;
        boolean trimOnReset = true;

        // Load parameter from dict
        String jsonStr = AdConfigStore.getString(Registry.getContext(), CUSTOM_PARAM_KEY, "");
        // Each key overrides its default only when present, so {"min_buffer":20000} changes only
        // the minimum buffer. optInt gives 0 for a value that is not a number, and a string that
        // fails to parse leaves every default in place.
        if (!CloseUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.has("min_buffer")) {
                    minBufferMs = json.optInt("min_buffer");
                }
                if (json.has("max_buffer")) {
                    maxBufferMs = json.optInt("max_buffer");
                }
                if (json.has("play_buffer")) {
                    bufferForPlaybackMs = json.optInt("play_buffer");
                }
                if (json.has("replay_buffer")) {
                    bufferForPlaybackAfterRebufferMs = json.optInt("replay_buffer");
                }
                // A side effect on the field: the value affects sources built after this call, not
                // the load control.
                if (json.has("min_retry_count")) {
                    retryCount = json.optInt("min_retry_count");
                }
            } catch (Exception ignore) {
            }
        }

        return new ExoLoadControl(
                new n(trimOnReset, individualAllocationSize), minBufferMs, maxBufferMs,
                bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, ExoLoadControl.TARGET_BUFFER_BYTES_AUTO, ExoLoadControl.PRIORITIZE_TIME_OVER_SIZE);
    }

    /**
     * The override extension decides the type when given, otherwise the Uri does; start() always
     * passes null. Only type 3 gets retryCount, and types other than 0, 2 and 3 throw.
     */
    private u createMediaSource(Uri uri, String overrideExtension) {
        int type = !TextUtils.isEmpty(overrideExtension)
                ? com.google.android.exoplayer2.k.af.k("." + overrideExtension)
                : com.google.android.exoplayer2.k.af.b(uri);
        switch (type) {
            case 0:
                return new com.google.android.exoplayer2.source.c.e_2.c_2(
                        new com.google.android.exoplayer2.source.c.i.a_2(dataSourceFactory),
                        dataSourceFactory
                ).a(uri);
            case 2:
                k.a_2 hlsFactory = new k.a_2(dataSourceFactory);
                return hlsFactory.a(uri);
            case 3:
                com.google.android.exoplayer2.source.q.c_2 extractorFactory = new com.google.android.exoplayer2.source.q.c_2(dataSourceFactory);
                extractorFactory.a(retryCount);
                return extractorFactory.a(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Passes UserAgentProvider's value, a second string built from the context and a fixed name,
     * and the meter, which may be null.
     */
    private com.google.android.exoplayer2.j.w.b_2 createHttpFactory(o bandwidthMeter) {
        return new HttpDataSourceFactory(UserAgentProvider.get(),
                com.google.android.exoplayer2.k.af.a(Registry.getContext(), "SHAREit"),
                bandwidthMeter);
    }

    /**
     * Turns player callbacks into this wrapper's state and notifications. The callbacks that have
     * empty bodies are ignored on purpose.
     */
    private y.c_2 playerListener = new y.c_2() {

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            Logger2.debug(TAG, "onPlayerStateChanged Current state = " + stateName(playbackState) + " playWhenReady = " + playWhenReady);

            // Buffering enters BUFFERING_START once and ignores repeats. Ready only counts while
            // playing and reports a start only after buffering. Complete sets COMPLETED. Idle and
            // unknown values change nothing.
            switch (playbackState) {
            case 2:
                if (state == PlayerState.BUFFERING_START) {
                    return;
                }

                state = PlayerState.BUFFERING_START;

                notifyBuffering();
                break;
            case 3:
                // This playWhenReady is the callback's parameter, which hides the field of the
                // same name.
                if (!playWhenReady) {
                    return;
                }

                // Moving from PREPARED straight to ready gives STARTED without notifyStarted(), so
                // onStarted fires only after a buffering report.
                if (state == PlayerState.BUFFERING_START) {
                    notifyStarted();
                }
                state = PlayerState.STARTED;

                // postMessage() drops any pending tick and queues one at once, so each ready
                // report restarts the 500 ms cycle.
                postMessage(MSG_UPDATE_PROGRESS);
                break;
            case 4:
                state = PlayerState.COMPLETED;
                notifyCompleted();
                break;
            default:
                break;
            }
        }

        private String stateName(int state) {
            String stateStr;
            switch (state) {
                case 1:
                    stateStr = "idle";
                    break;
                case 2:
                    stateStr = "buffering";
                    break;
                case 3:
                    stateStr = "ready";
                    break;
                case 4:
                    stateStr = "complete";
                    break;
                default:
                    stateStr = "unknown";
                    break;
            }
            return stateStr;
        }

        @Override
        public void a(h_2 error) {
            Logger2.debug(TAG, "onPlayerError error " + error);
            // Restartable errors go through restart(), which acts only from STOPPED, COMPLETED or
            // ERROR. In any other state the error is reported like any other.
            if (PlayerErrorUtils.isRecoverable(error) && restart()) {
                Logger2.debug(TAG, "onPlayerError restarted");
            } else if (error != null) {
                // The message is chosen in this order: the detail message (also logged as an
                // error), then the cause message, then the error's own message. A null error is
                // only logged.
                String errorMessage = error.getMessage();
                if (!TextUtils.isEmpty(PlayerErrorUtils.getDetailMessage(error))) {
                    errorMessage = PlayerErrorUtils.getDetailMessage(error);
                    Logger2.error(TAG, errorMessage);
                } else if (!TextUtils.isEmpty(PlayerErrorUtils.getCauseMessage(error))) {
                    errorMessage = PlayerErrorUtils.getCauseMessage(error);
                }

                notifyError(errorMessage, error);
                // Releasing and dropping the player makes later calls that check exoPlayer return
                // early until start() builds a new player.
                if (exoPlayer != null) {
                    exoPlayer.n();
                    exoPlayer = null;
                    display = null;
                }
            }
        }

        @Override
        public void a(w playbackParameters) {

        }

        @Override
        public void a(final ag timeline, Object manifest,
                                                int reason) {
            // The timeline is read only when the window index the player returns is below the
            // timeline's count.
            if (timeline == null || exoPlayer == null) {
                return;
            }

            ag.a_2 window = new ag.a_2();
            final int count = timeline.c();
            int playWindow = exoPlayer.o();
            if (count > playWindow) {
                timeline.a(playWindow, window);
                if (window.a() > 0 && mediaInfo != null) {
                    // The duration only grows: 29800 followed by 30000 gives 30000, and a later
                    // 29000 leaves it at 30000. The listener reads mediaInfo.duration when the
                    // post runs, not when it was queued.
                    mediaInfo.duration = Math.max(mediaInfo.duration, (int) window.a());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.onDurationChanged(mediaInfo.duration);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void a(TrackGroupArray trackGroups, g trackSelections) {

        }

        @Override
        public void a(boolean isLoading) {

        }

        @Override
        public void b(int repeatMode) {

        }

        @Override
        public void b(boolean shuffleModeEnabled) {

        }

        @Override
        public void a_(int reason) {
            // Do nothing.
        }

        @Override
        public void a() {
            // Do nothing
        }
    };

    @Override
    public boolean isPlaying() {
        // Buffering, paused and prepared states all count as not playing.
        return state == PlayerState.STARTED;
    }

    @Override
    public int getDuration() {
        return mediaInfo == null ? 0 : mediaInfo.duration;
    }

    @Override
    public int getCurrentPosition() {
        return mediaInfo == null ? 0 : mediaInfo.position;
    }

    @Override
    public Point getVideoSize() {
        // Gives 0x0 until the video size callback has stored dimensions.
        return mediaInfo == null ? null : new Point(mediaInfo.width, mediaInfo.height);
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        playerCallback = listener;
    }

    @Override
    public void setProgressListener(AdPlayerListener.ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(AdPlayerListener.OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setEventListener(AdPlayerListener.EventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setPlayerStateListener(AdPlayerListener.PlayerStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void a(int status) {
        // Forwarded on the calling thread, unlike the other callbacks, which are posted to the
        // main thread.
        if (stateListener != null) {
            stateListener.onStateChanged(status);
        }
    }

    @Override
    public void a(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The size is stored even when it is zero, so getVideoSize() can then report 0x0.
        if (mediaInfo != null) {
            mediaInfo.width = width;
            mediaInfo.height = height;
        }

        if (width != 0 && height != 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeChanged(width, height, width, height, 1, 1);
                    }
                }
            });
        } else {
            // stop() moves a playing state to STOPPED and posts event 3; notifyError() then
            // reports and sets ERROR. The last line sets ERROR even when notifyError() returned
            // early because state was already ERROR.
            stop();
            notifyError("invalid_video_size", null);
            state = PlayerState.ERROR;
        }
    }

    @Override
    public void a(Surface surface) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onFirstFrameRendered();
                }
            }
        });
    }

    @Override
    public boolean supportPreload() {
        return true;
    }

    @Override
    public boolean supportCache() {
        return true;
    }

    /**
     * URLs that are already cached are skipped. Otherwise startLoad() runs on a background task.
     */
    @Override
    public void preload(String url, final PlayerMetadata listener) {
        if (isCached(url)) {
            return;
        }

        // The download runs as a named background task, so the listener's callbacks arrive on that
        // task's thread.
        TaskHelper.exec(new TaskHelper.NamedTask("AD.CacheVideo") {
            @Override
            public void execute() {
                Logger2.debug(TAG, "preload: " + url);
                startLoad(url, listener);
            }
        });
    }

    /**
     * Blocks the calling thread until the downloader returns. Success is judged by isCached()
     * afterwards rather than by the download call itself, and the time reported is wall-clock
     * milliseconds since the call began.
     */
    @Override
    public void startLoad(String url, PlayerMetadata listener) {
        com.google.android.exoplayer2.g.h cacheDataSourceFactory
                = new com.google.android.exoplayer2.g.h(getCache(), dataSourceFactory);
        CacheDownloader downloader = new CacheDownloader(Uri.parse(url), url, cacheDataSourceFactory);
        try {
            Logger2.debug(TAG, "startload: " + url);
            long start = System.currentTimeMillis();
            downloader.a();

            if (listener != null) {
                if (isCached(url)) {
                    long downloadTime = System.currentTimeMillis() - start;
                    Logger2.debug(TAG, "startload finish, download time = " + downloadTime);

                    listener.onLoadSuccess(downloadTime);
                } else {
                    listener.onLoadFailed();
                }
            }
        } catch (Exception e) {
            Logger2.debug(TAG, e);
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    }

    /**
     * Blocks the calling thread. Type 0 gets the DASH downloader with a bitrate estimate from
     * bandwidthSupplier, type 2 gets the HLS downloader, and any other type returns without
     * downloading. Download failures are only logged.
     */
    @Override
    public void downloadStream(String url) {
        int type = com.google.android.exoplayer2.k.af.b(Uri.parse(url));
        com.google.android.exoplayer2.g.h cacheDataSourceFactory
                = new com.google.android.exoplayer2.g.h(getCache(), dataSourceFactory);
        com.google.android.exoplayer2.g.g downloader = null;
        switch (type) {
            case 0:
                downloader = new DashDownloader(Uri.parse(url), AdConfig.getDownloadParam(), 1L, estimateBitrate(bandwidthSupplier), cacheDataSourceFactory);
                break;
            case 2:
                downloader = new HlsDownloader(Uri.parse(url), AdConfig.getDownloadParam(), 1L, cacheDataSourceFactory);
                break;
            default:
                break;
        }

        if (downloader == null) {
            return;
        }

        try {
            Logger2.debug(TAG, "DownloadDash start: " + url);
            downloader.a();
            Logger2.debug(TAG, "DownloadDash finish: " + url);
        } catch (Exception e) {
            Logger2.debug(TAG, e);
        }
    }

    private int estimateBitrate(BandwidthEstimation.BandwidthSupplier source) {
        BandwidthEstimation.BitrateEstimator estimator = new BandwidthEstimation.BitrateEstimator(source);
        return estimator.estimate().getBitrate();
    }

    /**
     * Reads the provider's shared meter, not this wrapper's bandwidthMeter.
     */
    private BandwidthEstimation.BandwidthSupplier bandwidthSupplier = new BandwidthEstimation.BandwidthSupplier() {
        @Override
        public long getBandwidth() {
            return BandwidthMeterProvider.getInstance().getBandwidthMeter(true).a();
        }
    };

    /**
     * Counts as cached only when result.a equals result.c after the cache lookup fills result; any
     * exception gives false.
     */
    @Override
    public boolean isCached(String url) {
        boolean cached = false;
        try {
            com.google.android.exoplayer2.j.a.h.a_2 result = new com.google.android.exoplayer2.j.a.h.a_2();
            com.google.android.exoplayer2.j.a.h.a(new m(Uri.parse(url)), getCache(), result);
            cached = result.a == result.c;
        } catch (Exception ignore) {
        }

        return cached;
    }

    @Override
    public void removeCache(String url) {
        try {
            com.google.android.exoplayer2.j.a.h.a(getCache()
                    , com.google.android.exoplayer2.j.a.h.a(new m(Uri.parse(url))));
        } catch (Exception ignore) {
        }
    }

    private boolean isSourceValid(String source) {
        if (TextUtils.isEmpty(source)) {
            notifyError("file_path_null", null);
            return false;
        }

        if (isNetworkUrl(source)) {
            return true;
        }

        if (isFileUri(source)) {
            return true;
        }

        DiskCacheFile file = DiskCacheFile.fromPath(source);
        if (!file.exists()) {
            notifyError("file_not_exist", null);
            return false;
        }

        if (file.length() == 0) {
            notifyError("file_length_zero", null);
            return false;
        }

        return true;
    }

    private boolean isNetworkUrl(String source) {
        return source.startsWith("http://") || source.startsWith("https://")
                || source.startsWith("rtmp://");
    }

    private boolean isContentUri(String source) {
        return source.startsWith("content://");
    }

    private boolean isFileUri(String source) {
        return source.startsWith("file://");
    }

    /**
     * Like every notify helper, it posts to mainHandler and reads the listener field when the post
     * runs, so a listener set after posting still receives it.
     */
    private void notifyBufferedPercentage(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    /**
     * Reports only the first error until state leaves ERROR. State is set at once on the calling
     * thread, before the listeners run, and event 5 follows onError.
     */
    private void notifyError(final String msg, final Throwable ex) {
        if (state == PlayerState.ERROR) {
            return;
        }
        state = PlayerState.ERROR;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onError(msg, ex);
                }
                if (eventListener != null) {
                    eventListener.onEventChanged(5);
                }
            }
        });
        Logger2.debug(TAG, "notifyError " + msg);
    }

    /**
     * Event codes used in this class: 1 on start or resume, 2 on pause, 3 on stop, 4 on
     * completion, 5 on error and 8 on buffering.
     */
    private void notifyEvent(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onEventChanged(event);
                }
            }
        });
    }

    private void notifySeekFinished() {
        // Cleared on the calling thread right away, so the next progress tick reads the player
        // again.
        seeking = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onSeekCompleted();
                }
            }
        });
    }

    private void notifyPreparing() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onPreparing();
                }
            }
        });
    }

    private void notifyBuffering() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onBuffering();
                }
                if (eventListener != null) {
                    eventListener.onEventChanged(8);
                }
            }
        });
    }

    private void notifyProgress(final int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgressUpdate(position);
                }
            }
        });
    }

    private void notifyPrepared() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onPrepared();
                }
            }
        });
    }

    private void notifyStarted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onStarted();
                }
                if (eventListener != null) {
                    eventListener.onEventChanged(1);
                }
            }
        });
    }

    private void notifyCompleted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onCompleted();
                }
                if (eventListener != null) {
                    eventListener.onEventChanged(4);
                }
            }
        });
    }

    /**
     * No delay, used when playback becomes ready.
     */
    private void postMessage(int what) {
        sendMessage(what, null, 0, 0, 0L);
    }

    /**
     * Nothing is sent when the handler is missing or the thread has died. Removing pending
     * messages with the same what keeps at most one queued, and delay is in milliseconds.
     */
    private void sendMessage(int what, Object obj, int arg1, int arg2, long delay) {
        if (playerHandler == null || handlerThread == null || !handlerThread.isAlive()) {
            return;
        }
        playerHandler.removeMessages(what);
        Message msg = playerHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        playerHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void a(Format format) {

    }
}
