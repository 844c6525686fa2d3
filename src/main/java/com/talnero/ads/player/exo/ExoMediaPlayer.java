/*
 * Runs media playback through a player built from ExoPlayer library classes, behind a
 * message-driven API. Public calls only post messages to PlayerHandler on one shared background
 * HandlerThread, which does the real create, prepare, start, pause, stop, seek, display and volume
 * work. Player callbacks update mState and mediaData, and every listener notification is posted to
 * the main thread. mState, mediaData and mSeeking are shared between callers, the handler thread
 * and the callbacks. init() must run before anything else, because until it creates the handler
 * every request is dropped. The same cache and data source factory also back preload, stream
 * download and cache checks, which run on the caller's thread.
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
import com.google.android.exoplayer2.source.v;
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
 * Extends EmptyPlayerListener, so this object is itself registered with the player in createPlayer
 * and receives the size, first-frame and int callbacks overridden at the end.
 */
public class ExoMediaPlayer extends EmptyPlayerListener {
    /**
     * Key in AdConfigStore whose JSON value buildLoadControl reads for buffer sizes and the retry
     * count.
     */
    public static final String CUSTOM_PARAM_KEY = "exo_custom_param";
    private static String TAG = "Ad.Exo";
    /**
     * Shared by every instance: the first constructor to run builds it with that instance's cache
     * and bandwidth meter, and all media sources and downloaders use it.
     */
    private static j.a_2 sDataSourceFactory;
    /**
     * One background thread for all instances; init() replaces it if it has died.
     */
    private static HandlerThread sHandlerThread;
    private MediaType mMediaType;
    private Handler mMainHandler;
    /**
     * Created in init(); while it is null, sendMessageDelayed drops every request.
     */
    private PlayerHandler mHandler;
    private PlayerListener mListener;
    private AdPlayerListener.OnVideoSizeChangedListener mRenderListener;
    private AdPlayerListener.ProgressListener mProgressListener;
    /**
     * Receives the int value from the player callback a(int) near the end of the class.
     */
    private AdPlayerListener.PlayerStateListener mVolumeListener;
    /**
     * Receives the int event codes posted by the notify methods.
     */
    private AdPlayerListener.EventListener mStateListener;
    /**
     * Opened lazily by getCacheSource and reused for this instance's playback, preload and cache
     * checks.
     */
    private r mCache;

    /**
     * Runs on the shared thread, so all player work for this instance happens in message order. A
     * message with the wrong payload type is ignored, except a prepare whose payload is not a
     * MediaData, which is reported as set_data_source_failed.
     */
    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ON_CREATE:
                    createPlayer();
                    break;
                case MSG_ON_PREPARE:
                    if (msg.obj instanceof MediaData) {
                        doPreparePlay((MediaData) msg.obj);
                    } else {
                        notifyError("set_data_source_failed", null);
                    }
                    break;
                case MSG_ON_START_PLAY:
                    if (msg.obj instanceof Boolean) {
                        doStartPlay((boolean) msg.obj);
                    }
                    break;
                case MSG_ON_RESUME_PLAY:
                    resumePlay();
                    break;
                case MSG_ON_PAUSE:
                    pausePlay();
                    break;
                case MSG_ON_STOP:
                    stopPlay();
                    break;
                case MSG_ON_RELEASE:
                    releasePlayer();
                    break;
                case MSG_ON_SET_DISPLAY:
                    setDisplayInternal(msg.obj);
                    break;
                case MSG_ON_SEEK:
                    if (msg.obj instanceof Integer) {
                        seekToInternal((int) msg.obj);
                    }
                    break;
                case MSG_ON_VOLUME:
                    if (msg.obj instanceof Integer) {
                        setVolumeInternal((int) msg.obj);
                    }
                    break;
                case MSG_ON_CHECK_STATE:
                    updateProgress();
                    break;
                case MSG_ON_PREPARE_FROM_MESSAGE:
                    prepareFromMessage((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    ;
    /**
     * Message codes. sendMessageDelayed removes any pending message with the same code before
     * queuing, so only the latest request of each kind waits.
     */
    private static final int MSG_ON_CREATE = 0;
    private static final int MSG_ON_RELEASE = 1;
    private static final int MSG_ON_PREPARE = 2;
    private static final int MSG_ON_START_PLAY = 3;
    private static final int MSG_ON_PAUSE = 4;
    private static final int MSG_ON_STOP = 5;
    private static final int MSG_ON_SEEK = 6;
    private static final int MSG_ON_RESUME_PLAY = 7;
    private static final int MSG_ON_SET_DISPLAY = 8;
    private static final int MSG_ON_VOLUME = 9;
    private static final int MSG_ON_CHECK_STATE = 10;
    private static final int MSG_ON_PREPARE_FROM_MESSAGE = 11;

    /**
     * Passed to the track selector and, through the first instance, into the shared data source
     * factory.
     */
    private o mBandwidthMeter;
    /**
     * Retry count for sources of type 3 in buildMediaSource. createPlayer runs buildLoadControl,
     * which may replace it from min_retry_count, before any source of this instance is built.
     */
    private int mMinRetryCount = 6;
    /**
     * Last requested volume exactly as given, before clamping; getVolume returns it.
     */
    private int mVolume = 100;
    /**
     * Position that startPrepare copies into each MediaData. Only start(), restart() and
     * resumePlay() assign it, so prepare() reuses the last value: after start(url, 5000), a
     * following prepare(url2) also gets 5000.
     */
    private int mStartPosition = 0;
    /**
     * Current media, set by doPreparePlay. Its position, duration, size and playWhenReady are read
     * from caller threads as well as the handler thread.
     */
    private MediaData mediaData;
    /**
     * True from seekTo until the seek is applied or dropped. While it is set, the progress poll
     * and updatePlayPosition keep the requested position instead of reading the player.
     */
    private boolean mSeeking = false;
    /**
     * Written on the handler thread and in player callbacks, and read by callers; volatile so that
     * getState and isPlaying see the latest value.
     */
    private volatile PlayerState mState = PlayerState.IDLE;
    private volatile af exoPlayer;
    /**
     * Last display handed to the player, kept so that a repeat call with the same object does
     * nothing.
     */
    private volatile Object mDisplay;

    /**
     * Reads the provider's shared bandwidth meter each time it is asked; only estimateBandwidth
     * uses it, for stream downloads.
     */
    private BandwidthEstimation.BandwidthSupplier mBandwidthEstimator = new BandwidthEstimation.BandwidthSupplier() {
        @Override
        public long getBandwidth() {
            return BandwidthMeterProvider.getInstance().getBandwidthMeter(true).a();
        }
    };

    /**
     * Builds this instance's bandwidth meter and, if no instance has done so yet, the shared data
     * source factory. An exception here is ignored and the object is still constructed.
     */
    public ExoMediaPlayer(MediaType mediaType) {
        mMediaType = mediaType;
        try {
            if (mBandwidthMeter == null) {
                mBandwidthMeter = new o();
            }
            if (sDataSourceFactory == null) {
                sDataSourceFactory = buildDataSourceFactory(true);
            }
        } catch (Exception e) {

        }
    }

    // Player work runs on a shared background thread; callbacks are posted to the main thread.
    @Override
    public void init() {
        // The shared thread is rebuilt only when it is missing or dead; each player gets its
        // handlers on it.
        if (sHandlerThread == null || !sHandlerThread.isAlive()) {
            // A dead thread is quit and replaced so that later messages have a live looper.
            if (sHandlerThread != null) {
                sHandlerThread.quit();
                sHandlerThread = null;
            }
            sHandlerThread = new HandlerThread(TAG);
            sHandlerThread.start();
        }
        // New handlers are needed only when the thread was replaced, because a handler bound to a
        // quit looper cannot deliver messages.
        if (mHandler == null || mHandler.getLooper() != sHandlerThread.getLooper()) {
            mHandler = new PlayerHandler(sHandlerThread.getLooper());
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        // Player creation itself runs on the shared thread, after the handlers exist.
        sendMessage(MSG_ON_CREATE);
    }

    @Override
    public void release() {
        sendMessage(MSG_ON_RELEASE);
    }

    @Override
    public void prepare(String filePath) {
        // When AppEnvironment is enabled, the path is rewritten before it is validated.
        if (AppEnvironment.isEnabled()) {
            filePath = DownloadUtils.convertUrl(filePath);
        }
        Logger2.debug(TAG, "prepare(): " + filePath);
        // checkSource reports an invalid path through notifyError, and nothing is queued for it.
        if (!checkSource(filePath)) {
            return;
        }
        startPrepare(new MediaData(filePath, false));
    }

    @Override
    public void startPlay(String filePath) {
        start(filePath, 0);
    }

    @Override
    public void start(String path, int position) {

        if (AppEnvironment.isEnabled()) {
            path = DownloadUtils.convertUrl(path);
        }
        Logger2.debug(TAG, "startPlay(): " + position + ", " + path);
        if (!checkSource(path)) {
            return;
        }
        // Stored before startPrepare copies it into the new MediaData.
        mStartPosition = position;

        startPrepare(new MediaData(path, true));
    }

    private void startPrepare(MediaData mp) {
        Logger2.debug(TAG, "startPrepare(): Current state = " + mState.toString());
        // Every prepare request, including a restart of the same MediaData, has its position
        // overwritten with mStartPosition, so callers set mStartPosition first.
        mp.position = mStartPosition;
        sendMessage(MSG_ON_PREPARE, mp);
    }

    private void sendPlayWhenReady(boolean playWhenReady) {
        // The flag becomes doStartPlay's seek argument.
        sendMessage(MSG_ON_START_PLAY, playWhenReady);
    }

    @Override
    public void stop() {
        sendMessage(MSG_ON_STOP);
    }

    @Override
    public void resume() {
        sendMessage(MSG_ON_RESUME_PLAY);
    }

    @Override
    public void pause() {
        sendMessage(MSG_ON_PAUSE);
    }

    @Override
    public boolean restart() {
        // Returns true only when it queued a seek or a new prepare; onPlayerError uses the result
        // to decide whether to report the error.
        if (mediaData == null || exoPlayer == null) {
            Logger2.debug(TAG, "reStart(): No media data or no media player.");
            return false;
        }
        Logger2.debug(TAG, "reStart(): Current state = " + mState.toString());

        if (getState() == PlayerState.STOPPED
                || getState() == PlayerState.COMPLETED
                || getState() == PlayerState.ERROR) {

            // After completion the existing source is reused from 0, and "started" is
            // reported without waiting for the player.
            if (getState() == PlayerState.COMPLETED) {
                mediaData.playWhenReady = true;
                // seekTo stores position 0 and sets mSeeking at once on this thread, while the
                // seek itself is queued.
                seekTo(0);
                mState = PlayerState.STARTED;
                notifyStarted();
            } else {
                // After a stop or an error the source is prepared again. A stop starts from 0;
                // an error resumes at the last known position.
                mediaData.playWhenReady = true;
                if (getState() == PlayerState.STOPPED) {
                    mediaData.position = 0;
                }
                // startPrepare copies mStartPosition back into mediaData.position, so the two must
                // match first.
                mStartPosition = mediaData.position;

                startPrepare(mediaData);
            }

            return true;
        }

        // Any other state, including PREPARING, STARTED and PAUSED, is left unchanged.
        return false;
    }

    @Override
    public void seekTo(int msec) {
        // Set on the caller's thread before queuing, so that a poll already running does not
        // overwrite the requested position.
        mSeeking = true;
        if (mediaData != null) {
            mediaData.position = msec;
        }
        sendMessage(MSG_ON_SEEK, msec);
    }

    @Override
    public int updatePlayPosition(boolean isFinish) {
        if (mediaData == null || exoPlayer == null) {
            Logger2.debug(TAG, "updatePlayPosition(): No media data or no player.");
            return 0;
        }
        // The player's v() value goes to the buffering listener on every call, whatever the state.
        notifyProgress(exoPlayer.v());
        // isFinish forces the position to the duration. Otherwise the live position is read only
        // while STARTED and not seeking, and the stored value is returned in other states. For
        // example, when paused at 12000 it returns 12000 without asking the player.
        if (isFinish) {
            mediaData.position = mediaData.duration;
        } else if (mState == PlayerState.STARTED && !mSeeking) {
            mediaData.position = (int) exoPlayer.t();
        }

        return mediaData.position;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The object is applied later on the handler thread by setDisplayInternal; a surface goes
        // through the same message code.
        sendMessage(MSG_ON_SET_DISPLAY, holder);
    }

    @Override
    public void setSurface(Surface surface) {
        sendMessage(MSG_ON_SET_DISPLAY, surface);
    }

    @Override
    public void setVolume(int leftVolume) {
        // The value is applied as one 0 to 100 level; see setVolumeInternal.
        sendMessage(MSG_ON_VOLUME, leftVolume);
    }

    private void createPlayer() {
        // Runs once per player. Later create messages are ignored until releasePlayer clears
        // exoPlayer.
        if (exoPlayer != null) {
            return;
        }
        Logger2.debug(TAG, "doCreatePlayer(): Current state = " + mState.toString());
        // Installs a new process-wide default CookieHandler that accepts cookies only from the
        // server that set them. It replaces any earlier default each time a player is created.
        CookieManager manager = new CookieManager();
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        if (CookieHandler.getDefault() != manager) {
            CookieHandler.setDefault(manager);
        }

        // The context comes from Registry.
        g_2 factory = new g_2(Registry.getContext(), null, 0);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.a_2.a_3(mBandwidthMeter));
        // buildLoadControl runs here, so any custom retry count is in place before the first media
        // source is built.
        exoPlayer = j_2.a(factory, trackSelector, buildLoadControl());
        exoPlayer.a(mPlayerEventListener);
        // This object is registered for two callback types, which arrive in the overrides at the
        // end of the class.
        exoPlayer.b((com.google.android.exoplayer2.video.f_2) this);
        exoPlayer.b((com.google.android.exoplayer2.b.g) this);
        exoPlayer.a(false);
        exoPlayer.a(new com.google.android.exoplayer2.k.i(trackSelector));
    }

    private void doPreparePlay(MediaData mp) {
        Logger2.debug(TAG, "doPreparePlay(): Received message");
        if (exoPlayer == null) {
            Logger2.debug(TAG, "doPreparePlay(): No player.");
            return;
        }
        try {
            Logger2.debug(TAG, "doPreparePlay(): Current state = " + mState.toString());
            Uri uri = null;
            // mediaData and PREPARING are set before the URI is built, so any failure below is
            // reported through notifyError and leaves the state at ERROR.
            mediaData = mp;
            mState = PlayerState.PREPARING;

            // Remote and file URIs are parsed as given. A content URI is first turned into an
            // absolute file path through DiskCacheFile, and every local path is encoded before
            // parsing.
            if (isRemoteUrl(mediaData.url) || isFileUri(mediaData.url)) {
                uri = Uri.parse(mediaData.url);
            } else {
                if (isContentUri(mediaData.url)) {
                    mediaData.url = DiskCacheFile.fromPath(mediaData.url).toFile().getAbsolutePath();
                }
                uri = Uri.parse(Uri.encode(mediaData.url));
            }
            Logger2.debug(TAG, "doPreparePlay uri = " + uri);

            if (mDisplay != null) {
                setDisplayInternal(mDisplay);
            }

            // Only true is ever passed here; when playWhenReady is false the call is skipped.
            if (mediaData.playWhenReady) {
                exoPlayer.a(true);
            }

            // buildMediaSource throws for an unsupported type, and the catch below reports that as
            // prepare_failed.
            u mediaSource = buildMediaSource(uri, null, mHandler, this);

            exoPlayer.a(mediaSource);

            // Fires onPreparing as soon as the source is handed over. onPrepared comes later, from
            // notifyReady, when the player reports state 3.
            notifyPrepared();
        } catch (Exception e) {
            notifyError("prepare_failed", e);
            Logger2.debug(TAG, "doPreparePlay(): Occure exception " + e.toString());
        }
    }

    /**
     * seek is true when the stored position should be applied. resumePlay passes false from PAUSED
     * so that playback goes on where the player stopped.
     */
    private void doStartPlay(boolean seek) {
        if (mediaData == null || exoPlayer == null) {
            Logger2.debug(TAG, "doStartPlay(): No media data or no media player.");
            return;
        }

        try {
            Logger2.debug(TAG, "doStartPlay(): Current state = " + mState.toString());
            // The state is STARTED before the player is told, so the next poll reads live
            // positions.
            mState = PlayerState.STARTED;

            exoPlayer.a(true);

            // A position of 0 never seeks, even when seek is true.
            if (mediaData.position > 0 && seek) {
                seekToInternal(mediaData.position);
            }
            notifyStarted();
        } catch (Exception e) {
            notifyError("start_media_error", e);
            Logger2.debug(TAG, "doStartPlay(): Occure exception " + e.toString());
        }
    }

    private void pausePlay() {
        if (mediaData == null || exoPlayer == null) {
            Logger2.debug(TAG, "doPausePlay(): No media data or no media player.");
            return;
        }
        // Pausing is ignored when already paused and refused after completion or release.
        if (mState == PlayerState.PAUSED) {
            Logger2.debug(TAG, "doPausePlay(): No action, mCurrentState = " + mState.toString());
            return;
        }
        if (mState == PlayerState.COMPLETED || mState == PlayerState.RELEASED) {
            Logger2.debug(TAG, "doPausePlay(): can not pause, state = " + mState.toString());
            return;
        }

        try {
            Logger2.debug(TAG, "doPausePlay(): Current state = " + mState.toString());
            mState = PlayerState.PAUSED;

            // Clearing playWhenReady keeps the ready callback from queuing a start while paused.
            mediaData.playWhenReady = false;
            exoPlayer.a(false);
            notifyAction(2);
        } catch (Exception e) {
            Logger2.debug(TAG, "doPausePlay(): Occure exception " + e.toString());
        }
    }

    private void resumePlay() {
        if (mediaData == null || exoPlayer == null) {
            Logger2.debug(TAG, "doResumePlay(): No media data or no media player.");
            return;
        }
        Logger2.debug(TAG, "doResumePlay(): Current state = " + mState.toString());

        mediaData.playWhenReady = true;
        // Example: PREPARED with position 8000 queues a start with seek, so doStartPlay jumps to
        // 8000, while PAUSED queues a start without seek. COMPLETED prepares again from 0, and
        // ERROR goes through restart().
        switch (mState) {
            case PREPARED:
                sendPlayWhenReady(mediaData.position > 0);
                break;
            case PAUSED:
                sendPlayWhenReady(false);
                break;
            case STOPPED:
            case RELEASED:
                if (mediaData.position == mediaData.duration) {// reset position
                    mediaData.position = 0;
                }
                startPrepare(mediaData);
                break;
            case COMPLETED:
                // Both values are reset because startPrepare copies mStartPosition over
                // mediaData.position.
                mStartPosition = 0;
                mediaData.position = 0;
                startPrepare(mediaData);
                break;
            case ERROR:
                restart();
                break;
            default:
                Logger2.debug(TAG, "doResumePlay(): Do nothing as invalid state = " + mState.toString());
                break;
        }
    }

    private void releasePlayer() {
        try {
            Logger2.debug(TAG, "doReleasePlayer(): Current state = " + mState.toString());
            // The state becomes RELEASED even when there is no player. The other steps then return
            // early until init() creates a new player.
            mState = PlayerState.RELEASED;
            if (exoPlayer != null) {
                exoPlayer.n();
                exoPlayer = null;
                // mDisplay is cleared along with the player, so a display set afterwards is
                // applied to the new player instead of being skipped as unchanged.
                mDisplay = null;
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "doReleasePlayer(): Release occure exception " + e.toString());
        }
    }

    private void stopPlay() {
        if (mediaData == null || exoPlayer == null) {
            Logger2.debug(TAG, "stopPlay(): No media data or no media player.");
            return;
        }

        Logger2.debug(TAG, "doStopPlay(): Current state = " + mState.toString());
        // Only active or finished states can stop. restart() later treats STOPPED as a request to
        // prepare again from 0.
        if (mState == PlayerState.PREPARING
                || mState == PlayerState.PREPARED
                || mState == PlayerState.STARTED
                || mState == PlayerState.PAUSED
                || mState == PlayerState.COMPLETED
                || mState == PlayerState.BUFFERING_START) {

            try {
                mState = PlayerState.STOPPED;
                exoPlayer.m();
                notifyAction(3);
            } catch (Exception e) {
                Logger2.debug(TAG, "doStopPlay(): Occure exception " + e.toString());
            }
        } else {
            Logger2.debug(TAG, "doStopPlay(): Do nothing as state = " + mState.toString());
        }

    }

    private void seekToInternal(int position) {
        if (mediaData == null || exoPlayer == null) {
            Logger2.debug(TAG, "doSeekTo(): No media data or no player.");
            mSeeking = false;
            return;
        }

        Logger2.debug(TAG, "doSeekTo(): Current state = " + mState.toString());
        // While preparing, the requested position is not applied; the pending start position is
        // reported instead, and the seek flag is cleared.
        if (mState == PlayerState.PREPARING) {
            Logger2.debug(TAG, "doSeekTo(): prepareing " + mStartPosition);
            mSeeking = false;
            mediaData.position = mStartPosition;
            notifySeekProgress(mediaData.position);
            return;
        }

        try {
            // The position is stored before the player call, and notifySeekComplete clears
            // mSeeking so that polling takes live positions again.
            mediaData.position = position;
            exoPlayer.a((long) position);
            notifySeekComplete();
        } catch (Exception e) {
            Logger2.debug(TAG, "doSeekTo(): Occure exception " + e.toString());
        }

    }

    private void setDisplayInternal(Object display) {
        if (exoPlayer == null) {
            Logger2.debug(TAG, "doSetDisplay(): No media player.");
            return;
        }

        try {
            Logger2.debug(TAG, "doSetDisplay(): Current state = " + mState.toString());
            // A null display while one is attached clears the player's surface and mDisplay.
            if (mDisplay != null && display == null) {
                Logger2.debug(TAG, "doSetDisplay(): clear video surface");
                // The old display's type picks the overload, and the null argument is passed to
                // it.
                if (mDisplay instanceof SurfaceHolder) {
                    exoPlayer.a((SurfaceHolder) display);
                } else if (mDisplay instanceof Surface) {
                    exoPlayer.a((Surface) display);
                } else if (mDisplay instanceof TextureView) {
                    exoPlayer.a((TextureView) display);
                }
                mDisplay = null;
                return;
            }

            // The same object as before needs no change.
            if (mDisplay == display) {
                return;
            }

            Logger2.debug(TAG, "doSetDisplay(): set video surface");
            mDisplay = display;
            if (display instanceof SurfaceHolder) {
                exoPlayer.a((SurfaceHolder) display);
            } else if (display instanceof Surface) {
                exoPlayer.a((Surface) display);
            } else if (display instanceof TextureView) {
                exoPlayer.a((TextureView) display);
            }

            // Setting a display marks the media to play, and a player that is already PREPARED is
            // told true at once.
            mediaData.playWhenReady = true;
            if (mState == PlayerState.PREPARED) {
                exoPlayer.a(true);
            }

        } catch (Exception e) {
            Logger2.debug(TAG, "doSetDisplay(): occur exception " + e.toString());
        }

    }

    /**
     * Synchronized on this object. Example: 150 stores mVolume 150 and passes 1.0, -20 passes 0.0,
     * and 50 passes 0.5. The log line shows the previous value.
     */
    private synchronized void setVolumeInternal(int volume) {
        if (exoPlayer == null) {
            return;
        }
        Logger2.debug(TAG, "doSetVolume(): Current volume = " + mVolume);

        mVolume = volume;
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }

        float leftVolume = 0.01f * (float) volume;
        exoPlayer.a(leftVolume);

    }

    /**
     * Self-rescheduling poll. It reposts every 500 ms while a player exists, and pending duplicates
     * are removed on each send, so only one poll is ever queued.
     */
    private void updateProgress() {
        // A completed clip reports its full duration as its progress.
        if (mState == PlayerState.COMPLETED && mediaData != null) {
            mediaData.position = mediaData.duration;
            notifySeekProgress(mediaData.position);
        } else if (exoPlayer != null && mediaData != null && mState == PlayerState.STARTED && !mSeeking) {
            mediaData.position = (int) exoPlayer.t();
            notifySeekProgress(mediaData.position);
        }
        if (exoPlayer != null) {
            if (mState == PlayerState.STARTED) {
                notifyProgress(exoPlayer.v());
            }
            // After the poll has stopped, a later ready state in the player callback queues it
            // again.
            sendMessageDelayed(MSG_ON_CHECK_STATE, null, 0, 0, 500);
        }
    }

    private void prepareFromMessage(String filePath) {
        prepare(filePath);
    }

    /**
     * Combines the shared cache from getCacheSource with an upstream built from the context and
     * the HTTP factory below. The bandwidth meter is passed on only when useBandwidthMeter is
     * true, and the constructor always passes true.
     */
    private j.a_2 buildDataSourceFactory(boolean useBandwidthMeter) {
        o bandwidthMeter = useBandwidthMeter ? mBandwidthMeter : null;
        return new com.google.android.exoplayer2.j.a.e_2(
                getCacheSource(),
                new q(Registry.getContext(), bandwidthMeter,
                        buildDataSourceFactoryWithListener(bandwidthMeter)),
                2);
    }

    /**
     * Synchronized, so concurrent first calls from the handler thread and preload tasks open a
     * single cache. The directory depends on the media type.
     */
    private synchronized r getCacheSource() {
        if (mCache != null) {
            return mCache;
        }

        File cacheDir = new File(AdCacheDirs.resolveCacheDirectory(Registry.getContext(),
                mMediaType, "ad_exoplayer_landing_cache"));
        mCache = AdCacheDirs.sharedCache(cacheDir, mMediaType);
        return mCache;
    }

    // Buffer sizes and retry count may be overridden by the custom parameter setting.
    private ExoLoadControl buildLoadControl() {
        // The defaults apply for any key that is missing.
        int minBufferMs = ExoLoadControl.DEFAULT_MIN_BUFFER_MS;
        int maxBufferMs = ExoLoadControl.DEFAULT_MAX_BUFFER_MS;
        int bufferForPlaybackMs = ExoLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS;
        int bufferForPlaybackAfterRebufferMs = ExoLoadControl.DEFAULT_BUFFER_FOR_REBUFFER_MS;

        String value = AdConfigStore.getString(Registry.getContext(), CUSTOM_PARAM_KEY, "");
        // Each key present overrides only its own value; for example {"min_buffer":15000} changes
        // the minimum buffer and keeps the other defaults. optInt yields 0 for a value that is not
        // a number, and a JSON parse error leaves every value at its default.
        if (!CloseUtils.isEmpty(value)) {
            JSONObject object = null;
            try {
                object = new JSONObject(value);
                if (object.has("min_buffer")) {
                    minBufferMs = object.optInt("min_buffer");
                }
                if (object.has("max_buffer")) {
                    maxBufferMs = object.optInt("max_buffer");
                }
                if (object.has("play_buffer")) {
                    bufferForPlaybackMs = object.optInt("play_buffer");
                }
                if (object.has("replay_buffer")) {
                    bufferForPlaybackAfterRebufferMs = object.optInt("replay_buffer");
                }
                if (object.has("min_retry_count")) {
                    mMinRetryCount = object.optInt("min_retry_count");
                }
            } catch (Exception e) {

            }
        } else {
            minBufferMs = ExoLoadControl.DEFAULT_MIN_BUFFER_MS;
            maxBufferMs = ExoLoadControl.DEFAULT_MAX_BUFFER_MS;
            bufferForPlaybackMs = ExoLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS;
            bufferForPlaybackAfterRebufferMs = ExoLoadControl.DEFAULT_BUFFER_FOR_REBUFFER_MS;
        }
        n allocator = new n(true, 65536);
        return new ExoLoadControl(allocator,
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs,
                ExoLoadControl.TARGET_BUFFER_BYTES_AUTO,
                ExoLoadControl.PRIORITIZE_TIME_OVER_SIZE);
    }

    private u buildMediaSource(Uri uri, String overrideExtension, Handler handler, v listener) {
        // An override extension decides the type when it is given; doPreparePlay passes null, so
        // the URI decides.
        int type = TextUtils.isEmpty(overrideExtension) ? com.google.android.exoplayer2.k.af.b(uri) :
                com.google.android.exoplayer2.k.af.k("." + overrideExtension);
        // The type codes are the ones used in downloadStream, where 0 gets DashDownloader and 2
        // gets HlsDownloader. Only type 3 uses mMinRetryCount, and any other code throws
        // IllegalStateException.
        switch (type) {
            case 0:
                return new com.google.android.exoplayer2.source.c.e_2.c_2(
                        new com.google.android.exoplayer2.source.c.i.a_2(sDataSourceFactory), sDataSourceFactory)
                        .a(uri);
            case 2:
                return new k.a_2(sDataSourceFactory)
                        .a(uri);
            case 3:
                com.google.android.exoplayer2.source.q.c_2 fac =
                        new com.google.android.exoplayer2.source.q.c_2(sDataSourceFactory);
                fac.a(mMinRetryCount);
                return fac.a(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private com.google.android.exoplayer2.j.w.b_2 buildDataSourceFactoryWithListener(
            o bandwidthMeter) {
        // The user agent comes from UserAgentProvider, and the second value is built from the
        // context and a fixed app name.
        return new HttpDataSourceFactory(UserAgentProvider.get(),
                com.google.android.exoplayer2.k.af.a(Registry.getContext(), "ExampleApp"), bandwidthMeter);
    }

    private void sendMessage(int what) {
        sendMessageDelayed(what, null, 0, 0, 0);
    }

    private void sendMessage(int what, Object param) {
        sendMessageDelayed(what, param, 0, 0, 0);
    }

    private void sendMessageDelayed(int what, Object param, int arg1, int arg2, long delay) {
        // Requests made before init(), or after the shared thread has died, are dropped without
        // notice.
        if (mHandler == null) {
            return;
        }

        if (sHandlerThread == null || !sHandlerThread.isAlive()) {
            return;
        }

        // Replaces any queued message of the same kind. Two quick seekTo calls leave only the
        // later seek, and a new prepare replaces one still waiting.
        mHandler.removeMessages(what);
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = param;
        message.arg1 = arg1;
        message.arg2 = arg2;
        mHandler.sendMessageDelayed(message, delay);
    }

    @Override
    public boolean isPlaying() {
        // Only STARTED counts; buffering and paused states return false.
        return mState == PlayerState.STARTED;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public int getDuration() {
        // The duration is stored by the timeline callback; it is 0 until that callback arrives, or
        // when there is no media.
        return mediaData == null ? 0 : mediaData.duration;
    }

    @Override
    public int getCurrentPosition() {
        // Returns the stored position, which the poll and seeks keep current, without asking the
        // player.
        return mediaData == null ? 0 : mediaData.position;
    }

    @Override
    public Point getVideoSize() {
        // Filled in by the video size callback.
        return mediaData == null ? null : new Point(mediaData.width, mediaData.height);
    }

    @Override
    public MediaType getMediaType() {
        return mMediaType;
    }

    @Override
    public PlayerState getState() {
        return mState;
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setProgressListener(AdPlayerListener.ProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(AdPlayerListener.OnVideoSizeChangedListener listener) {
        mRenderListener = listener;
    }

    @Override
    public void setEventListener(AdPlayerListener.EventListener listener) {
        mStateListener = listener;
    }

    @Override
    public void setPlayerStateListener(AdPlayerListener.PlayerStateListener listener) {
        mVolumeListener = listener;
    }

    /**
     * Builds a new estimator over the supplier on each call and returns its bitrate estimate.
     */
    private int estimateBandwidth(BandwidthEstimation.BandwidthSupplier mBandwidthEstimator) {
        BandwidthEstimation.BitrateEstimator estm = new BandwidthEstimation.BitrateEstimator(mBandwidthEstimator);
        return estm.estimate().getBitrate();
    }

    /**
     * Runs synchronously on the caller's thread and blocks until the downloader finishes or
     * throws. Types other than 0 and 2 are ignored, and errors are only logged.
     */
    @Override
    public void downloadStream(String filePath) {
        Uri uri = Uri.parse(filePath);
        int type = com.google.android.exoplayer2.k.af.b(uri);
        com.google.android.exoplayer2.g.h dsf = new com.google.android.exoplayer2.g.h(getCacheSource(), sDataSourceFactory);
        com.google.android.exoplayer2.g.g downloader = null;
        switch (type) {
            case 0:
                // Only the DashDownloader gets a bitrate from estimateBandwidth.
                downloader = new DashDownloader(uri, AdConfig.getDownloadParam(), 1L, estimateBandwidth(mBandwidthEstimator), dsf);
                break;
            case 2:
                downloader = new HlsDownloader(uri, AdConfig.getDownloadParam(), 1L, dsf);
                break;
            default: {
            }
        }
        if (downloader == null) {
            return;
        }
        try {
            Logger2.debug(TAG, "DownloadDash start: " + filePath);
            downloader.a();
            Logger2.debug(TAG, "DownloadDash finish: " + filePath);
        } catch (Exception e) {
            Logger2.debug(TAG, e);
        }
    }

    @Override
    public void preload(String filePath, PlayerMetadata metadata) {
        // A file that is already cached returns at once, with no metadata callback.
        if (isCached(filePath)) {
            return;
        }
        TaskHelper.exec(new TaskHelper.NamedTask("AD.CacheVideo") {
            @Override
            public void execute() {
                Logger2.debug(TAG, "preload: " + filePath);
                // The download itself runs in startLoad on the task's thread.
                startLoad(filePath, metadata);
            }
        });
    }

    @Override
    public void startLoad(String filePath, PlayerMetadata metadata) {
        // Builds a new downloader over the shared cache and data source factory on every call.
        com.google.android.exoplayer2.g.h dsf = new com.google.android.exoplayer2.g.h(getCacheSource(), sDataSourceFactory);
        CacheDownloader downloader = new CacheDownloader(Uri.parse(filePath), filePath, dsf);
        try {
            Logger2.debug(TAG, "startload: " + filePath);
            long start = System.currentTimeMillis();
            downloader.a();
            // Success needs both a normal return and a full cache check afterwards. For example, a
            // 1200 ms download that leaves the file fully cached calls onLoadSuccess(1200). With
            // null metadata nothing is reported.
            if (metadata != null) {
                if (isCached(filePath)) {
                    long elapsed = System.currentTimeMillis() - start;
                    Logger2.debug(TAG, "startload finish, download time = " + elapsed);
                    metadata.onLoadSuccess(elapsed);
                } else {
                    metadata.onLoadFailed();
                }
            }
        } catch (Exception e) {
            Logger2.debug(TAG, e);
            if (metadata != null) {
                metadata.onLoadFailed();
            }
        }
    }

    @Override
    public boolean isCached(String filePath) {
        try {
            com.google.android.exoplayer2.j.a.h.a_2 cacheProgress = new com.google.android.exoplayer2.j.a.h.a_2();
            // True when the two counters the cache helper fills in for this URI are equal; any
            // exception counts as not cached.
            com.google.android.exoplayer2.j.a.h.a(new m(Uri.parse(filePath)), getCacheSource(), cacheProgress);
            return cacheProgress.a == cacheProgress.c;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void removeCache(String filePath) {
        try {
            // Removes the cache content stored under the key derived from this URI; failures are
            // ignored.
            com.google.android.exoplayer2.j.a.h.a(getCacheSource(),
                    com.google.android.exoplayer2.j.a.h.a(new m(Uri.parse(filePath))));
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the caller's thread and can set ERROR there through notifyError. Remote and file
     * URIs pass without further checks, and every other path must name an existing non-empty file.
     */
    private boolean checkSource(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            notifyError("file_path_null", null);
            return false;
        }

        if (isRemoteUrl(filePath)) {
            return true;
        }
        if (isFileUri(filePath)) {
            return true;
        }
        DiskCacheFile file = DiskCacheFile.fromPath(filePath);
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

    private boolean isRemoteUrl(String path) {
        // Only these three prefixes count as remote, and the test is case-sensitive.
        return path.startsWith("http://") || path.startsWith("https://") || path.startsWith("rtmp://");
    }

    private boolean isContentUri(String path) {
        return path.startsWith("content://");
    }

    private boolean isFileUri(String path) {
        return path.startsWith("file://");
    }

    private void notifyProgress(final int progress) {
        // Posted to the main thread. The listener field is read when the runnable runs, so a
        // listener replaced in the meantime gets the call.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressListener != null) {
                    mProgressListener.onBufferingUpdate(progress);
                }
            }
        });
    }

    private void notifyError(final String message, final Throwable error) {
        // Only the first error is reported. Later errors are dropped until something moves the
        // state out of ERROR, such as a new prepare.
        if (mState == PlayerState.ERROR) {
            return;
        }
        mState = PlayerState.ERROR;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(message, error);
                }
                if (mStateListener != null) {
                    mStateListener.onEventChanged(5);
                }
            }
        });
        Logger2.debug(TAG, "notifyError " + message);
    }

    private void notifyAction(final int action) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) {
                    mStateListener.onEventChanged(action);
                }
            }
        });
    }

    private void notifySeekComplete() {
        // Cleared on the handler thread before the post, so polling takes live positions at once.
        mSeeking = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSeekCompleted();
                }
            }
        });
    }

    private void notifyPrepared() {
        // Sends onPreparing, when the source is handed to the player.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPreparing();
                }

                if (mStateListener != null) {
                    mStateListener.onEventChanged(8);
                }
            }
        });
    }

    /**
     * Sent when the player reports state 2 from a state that is not suppressed in the callback
     * below.
     */
    private void notifyBuffering() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBuffering();
                }

                if (mStateListener != null) {
                    mStateListener.onEventChanged(8);
                }
            }
        });
    }

    private void notifySeekProgress(final int position) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressListener != null) {
                    mProgressListener.onProgressUpdate(position);
                }
            }
        });
    }

    /**
     * Sends onPrepared, when the player first reaches state 3 while PREPARING.
     */
    private void notifyReady() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPrepared();
                }

                if (mStateListener != null) {
                    mStateListener.onEventChanged(8);
                }
            }
        });
    }

    /**
     * Sent on a start, on a restart after completion, and when buffering ends.
     */
    private void notifyStarted() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStarted();
                }
                if (mStateListener != null) {
                    mStateListener.onEventChanged(1);
                }
            }
        });
    }

    private void notifyCompleted() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCompleted();
                }
                if (mStateListener != null) {
                    mStateListener.onEventChanged(4);
                }
            }
        });
    }

    /**
     * Player event callbacks. They update mState and mediaData directly, then call the notify
     * methods, which post to the main thread.
     */
    private y.c_2 mPlayerEventListener = new y.c_2() {
        @Override
        public void a() {

        }

        @Override
        public void a_(int state) {

        }

        @Override
        public void a(h_2 error) {
            // Recoverable errors go through restart(); if restart does not act, they are reported.
            // The message is the detail message, then the cause message, then the error's own
            // message.
            if (PlayerErrorUtils.isRecoverable(error) && restart()) {
                Logger2.debug(TAG, "onPlayerError(): restarted");
            } else if (error != null) {
                String errorMessage = error.getMessage();
                // Only a detail message is logged as an error here; notifyError logs every message
                // at debug level.
                if (!TextUtils.isEmpty(PlayerErrorUtils.getDetailMessage(error))) {
                    errorMessage = PlayerErrorUtils.getDetailMessage(error);
                    Logger2.error(TAG, errorMessage);
                } else if (!TextUtils.isEmpty(PlayerErrorUtils.getCauseMessage(error))) {
                    errorMessage = PlayerErrorUtils.getCauseMessage(error);
                }

                // Also reached for a recoverable error when restart() declined because the state
                // was not STOPPED, COMPLETED or ERROR.
                notifyError(errorMessage, error);
            }
        }

        @Override
        public void a(boolean shuffleModeEnabled) {

        }

        @Override
        public void a(w playbackParameters) {
        }

        @Override
        public void a(ag timeline, Object manifest, int reason) {
            if (timeline == null || exoPlayer == null) {
                return;
            }
            ag.a_2 window = new ag.a_2();
            int lastIndex = timeline.c();
            int currentIndex = exoPlayer.o();
            if (lastIndex > currentIndex) {
                timeline.a(currentIndex, window);
                if (window.a() > 0 && mediaData != null) {
                    // The duration only grows: with 30000 stored, a later window of 25000 keeps
                    // 30000, and a window of 0 is skipped by the check above.
                    mediaData.duration = Math.max(mediaData.duration, (int) window.a());
                }
            }
        }

        @Override
        public void a(TrackGroupArray trackGroups, g trackSelections) {
        }

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            Logger2.debug(TAG, "onPlayerStateChanged Current state = " + stateName(playbackState) + " playWhenReady = " + playWhenReady);
            switch (playbackState) {
                case 2:
                    // Buffering while preparing, paused or already buffering is not reported; any
                    // other state becomes BUFFERING_START.
                    if (mState != PlayerState.PAUSED &&
                            mState != PlayerState.PREPARING &&
                            mState != PlayerState.BUFFERING_START) {
                        mState = PlayerState.BUFFERING_START;
                        notifyBuffering();
                    }
                    break;
                case 3:
                    // Every ready state queues the progress poll again.
                    sendMessage(MSG_ON_CHECK_STATE);

                    if (mState == PlayerState.BUFFERING_START) {
                        mState = PlayerState.STARTED;
                        notifyStarted();
                    } else if (mState == PlayerState.PREPARING) {
                        mState = PlayerState.PREPARED;
                        notifyReady();
                        if (mediaData != null && mediaData.playWhenReady) {
                            sendPlayWhenReady(true);
                        }
                    }
                    break;
                case 4:
                    // Completion is taken whatever the current state is.
                    mState = PlayerState.COMPLETED;
                    notifyCompleted();
                    break;
                case 1:
                    break;
            }
        }

        @Override
        public void b(boolean isShuffling) {
        }

        @Override
        public void b(int repeatMode) {

        }

        private String stateName(int state) {
            switch (state) {
                case 1:
                    return "idle";
                case 2:
                    return "buffering";
                case 4:
                    return "complete";
                case 3:
                    return "ready";
                default:
                    return "unknown";
            }
        }
    };

    // Player callback carrying an int value, forwarded to the volume listener.
    @Override
    public void a(int volume) {
        if (mVolumeListener != null) {
            mVolumeListener.onStateChanged(volume);
        }
    }

    // Player callback for a video size change; a zero width or height stops playback with an error.
    @Override
    public void a(final int width, final int height,
                  int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The size is stored even when it is zero, so getVideoSize can then return 0 by 0.
        if (mediaData != null) {
            mediaData.width = width;
            mediaData.height = height;
        }

        if (width == 0 || height == 0) {
            // The stop is only queued for the handler thread, while the error is reported right
            // away.
            stop();
            notifyError("invalid_video_size", null);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null) {
                    // The same width and height are passed twice, followed by 1 and 1.
                    mRenderListener.onVideoSizeChanged(width, height, width, height, 1, 1);
                }
            }
        });
    }

    // Player callback for the first rendered frame.
    @Override
    public void a(Surface surface) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFirstFrameRendered();
                }
            }
        });
    }

    @Override
    public void a(Format format) {
    }
}
