/*
 * A do-nothing implementation of three ExoPlayer listener interfaces and AdPlayerListener. Every
 * void method has an empty body. Every query returns a fixed default: false for capability and
 * state checks, null for objects, 0 for counts and sizes, and -1 for the current position. Because
 * the class is public and not final, a subclass can override only the callbacks it cares about and
 * inherit harmless defaults for the rest. Callers that use it directly must cope with the null
 * results from getMediaType, getState and getVideoSize.
 */
package com.talnero.ads.player.exo;

import android.graphics.Point;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.b.g;
import com.google.android.exoplayer2.source.u;
import com.google.android.exoplayer2.source.v;
import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.MediaType;
import com.talnero.ads.player.PlayerListener;
import com.talnero.ads.player.PlayerMetadata;
import com.talnero.ads.player.PlayerState;

import java.io.IOException;

public class EmptyPlayerListener implements g, v, com.google.android.exoplayer2.video.f_2, AdPlayerListener {
    @Override
    public void init() {

    }

    @Override
    public void release() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void a(Format format) {

    }

    @Override
    public void a(int bufferedPercentage) {

    }

    @Override
    public void a(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void a(Surface surface) {

    }

    @Override
    public void b(Format format) {

    }

    @Override
    public void seekTo(int position) {

    }

    @Override
    public void a(int audioSessionId, long elapsedRealtimeMs, long durationMs) {

    }

    @Override
    public void a(int droppedFrames, long elapsedMs) {

    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void b(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void a(com.google.android.exoplayer2.d.d_2 decoderCounters) {

    }

    @Override
    public void b(com.google.android.exoplayer2.d.d_2 decoderCounters) {

    }

    /**
     * Always reports that restarting did not happen, so a caller never assumes playback resumed.
     */
    @Override
    public boolean restart() {
        return false;
    }

    @Override
    public void c(com.google.android.exoplayer2.d.d_2 decoderCounters) {

    }

    @Override
    public void d(com.google.android.exoplayer2.d.d_2 decoderCounters) {

    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void setDisplay(TextureView textureView) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    /**
     * This method and the two below all report false, so this listener advertises no preload,
     * cache or seek support.
     */
    @Override
    public boolean supportPreload() {
        return false;
    }

    @Override
    public boolean supportCache() {
        return false;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public void setVolume(int level) {

    }

    @Override
    public void removeCache(String uri) {

    }

    /**
     * Never reports anything as cached, even though removeCache above ignores its argument.
     */
    @Override
    public boolean isCached(String uri) {
        return false;
    }

    @Override
    public void downloadStream(String url) {

    }

    @Override
    public void startPlay(String url) {

    }

    @Override
    public void prepare(String url) {

    }

    /**
     * Returns null, not a default MediaType, so callers must check before using the result.
     */
    @Override
    public MediaType getMediaType() {
        return null;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Returns null rather than a PlayerState value, so code that reads the state must handle null.
     */
    @Override
    public PlayerState getState() {
        return null;
    }

    /**
     * A duration of 0 means no known length. Compare getCurrentPosition below, which returns -1
     * instead.
     */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {

    }

    @Override
    public void preload(String url, PlayerMetadata metadata) {

    }

    @Override
    public void startLoad(String url, PlayerMetadata metadata) {

    }

    @Override
    public void start(String url, int position) {

    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {

    }

    @Override
    public void setPlayerStateListener(AdPlayerListener.PlayerStateListener playerStateListener) {

    }

    @Override
    public void setProgressListener(AdPlayerListener.ProgressListener progressListener) {

    }

    @Override
    public void setEventListener(AdPlayerListener.EventListener eventListener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(AdPlayerListener.OnVideoSizeChangedListener videoSizeChangedListener) {

    }

    /**
     * Returns -1 rather than 0, so a caller can tell there is no position from a real
     * start-of-media position of 0.
     */
    @Override
    public int getCurrentPosition() {
        return -1;
    }

    /**
     * Ignores isFinish and always returns 0.
     */
    @Override
    public int updatePlayPosition(boolean isFinish) {
        return 0;
    }

    /**
     * Returns null rather than a zero-sized Point, so callers must check before reading x or y.
     */
    @Override
    public Point getVideoSize() {
        return null;
    }

    /**
     * Returns volume level 0 no matter what setVolume was given, since setVolume stores nothing.
     */
    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void a(int trackGroupIndex, u.a_2 id) {

    }

    @Override
    public void a(int trackGroupIndex, @Nullable u.a_2 id, v.b_2 loadEventInfo, v.c_2 mediaLoadData) {

    }

    @Override
    public void a(int trackGroupIndex, u.a_2 id, v.c_2 mediaLoadData) {

    }

    @Override
    public void b(int trackGroupIndex, u.a_2 id) {

    }

    @Override
    public void b(int trackGroupIndex, @Nullable u.a_2 id, v.b_2 loadEventInfo, v.c_2 mediaLoadData) {

    }

    @Override
    public void b(int trackGroupIndex, @Nullable u.a_2 id, v.c_2 mediaLoadData) {

    }

    @Override
    public void a(int trackGroupIndex, @Nullable u.a_2 id, v.b_2 loadEventInfo, v.c_2 mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public void c(int trackGroupIndex, u.a_2 id) {

    }

    @Override
    public void c(int trackGroupIndex, @Nullable u.a_2 id, v.b_2 loadEventInfo, v.c_2 mediaLoadData) {

    }

}
