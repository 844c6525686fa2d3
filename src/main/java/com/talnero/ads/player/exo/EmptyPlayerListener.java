package com.talnero.ads.player.exo;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

/**
 * Every callback does nothing and every getter returns a fixed default. The class is neither final
 * nor abstract, so subclasses override only what they need. Callers get false, 0 or null unless a
 * method is overridden.
 */
public class EmptyPlayerListener implements g, v, com.google.android.exoplayer2.video.f_2, AdPlayerListener {
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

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
    public void c(int duration) {

    }

    @Override
    public void d(int duration) {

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
     * Always false here, as are the other boolean getters. Nothing reports as active by default.
     */
    @Override
    public boolean f() {
        return false;
    }

    @Override
    public void c(com.google.android.exoplayer2.d.d_2 decoderCounters) {

    }

    @Override
    public void a(int videoWidth, int videoHeight) {

    }

    @Override
    public void d(com.google.android.exoplayer2.d.d_2 decoderCounters) {

    }

    @Override
    public void a(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void a(SurfaceView surfaceView) {

    }

    @Override
    public void a(TextureView textureView) {

    }

    @Override
    public void b(TextureView textureView) {

    }

    @Override
    public void b(Surface surface) {

    }

    @Override
    public void s() {

    }

    @Override
    public boolean m() {
        return false;
    }

    @Override
    public void b(int level) {

    }

    @Override
    public int n() {
        return 0;
    }

    @Override
    public int o() {
        return 0;
    }

    @Override
    public void f(String uri) {

    }

    /**
     * Returns false for any uri, including null.
     */
    @Override
    public boolean e(String uri) {
        return false;
    }

    @Override
    public void g(int state) {

    }

    @Override
    public void e(int message) {

    }

    @Override
    public void d(String message) {

    }

    @Override
    public void c(String message) {

    }

    @Override
    public void b(String message) {

    }

    @Override
    public void a(String message) {

    }

    /**
     * Null is returned and never an empty bitmap, so callers must check for null.
     */
    @Override
    public Bitmap r() {
        return null;
    }

    @Override
    public MediaType t() {
        // Null, not a default media type. Code branching on the type must handle null.
        return null;
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public PlayerState j() {
        // No state object is ever returned.
        return null;
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public void a(float volume) {

    }

    @Override
    public void a(PlayerListener listener) {

    }

    @Override
    public void a(String url, PlayerMetadata metadata) {

    }

    @Override
    public void b(String url, PlayerMetadata metadata) {

    }

    @Override
    public void a(String url, int defaultMimeType) {

    }

    @Override
    public void a(boolean drop) {

    }

    @Override
    public void b(boolean isDynamic) {

    }

    @Override
    public void a(AdPlayerListener.PlayerStateListener playerStateListener) {

    }

    @Override
    public void a(AdPlayerListener.ProgressListener progressListener) {

    }

    @Override
    public void a(AdPlayerListener.EventListener eventListener) {

    }

    @Override
    public void a(AdPlayerListener.OnVideoSizeChangedListener videoSizeChangedListener) {

    }

    @Override
    public void b(float volume) {

    }

    /**
     * -1 is the only negative default in this class. Every other int getter returns 0. Code
     * comparing against 0 will treat this one differently.
     */
    @Override
    public int h() {
        return -1;
    }

    @Override
    public int p() {
        return 0;
    }

    @Override
    public void c(boolean isDynamic) {

    }

    @Override
    public boolean h(int videoType) {
        return false;
    }

    @Override
    public int d(boolean useBandwidthFraction) {
        return 0;
    }

    @Override
    public boolean f(int maxInitialBitrate) {
        return false;
    }

    /**
     * No size is known, so null is returned and not a zero point.
     */
    @Override
    public Point q() {
        return null;
    }

    @Override
    public int i() {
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

    /**
     * The error and the canceled flag are ignored, so failed loads pass silently unless this is
     * overridden.
     */
    @Override
    public void a(int trackGroupIndex, @Nullable u.a_2 id, v.b_2 loadEventInfo, v.c_2 mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public void c(int trackGroupIndex, u.a_2 id) {

    }

    @Override
    public void c(int trackGroupIndex, @Nullable u.a_2 id, v.b_2 loadEventInfo, v.c_2 mediaLoadData) {

    }

    /**
     * Always false, for any event and url.
     */
    @Override
    public boolean a(String event, String url) {
        return false;
    }
}
