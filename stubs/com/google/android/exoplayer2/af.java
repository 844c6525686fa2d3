/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.source.q;
import com.google.android.exoplayer2.source.u;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simple player. Every callback runs on the looper of the thread that built it. Playback is the
 * clock: while ready and playing, the position follows the elapsed time up to the duration.
 */
public class af {
    private final Handler handler;
    private final p loadControl;
    private final List<y.c_2> listeners = new CopyOnWriteArrayList<>();
    private final List<com.google.android.exoplayer2.video.f_2> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEnded;
    private boolean playWhenReady;
    private int state = 1;
    private int generation;
    private long durationMs;
    private long positionMs;
    private long playingSince;
    private float volume = 1f;
    private Object surface;
    private boolean firstFrameRendered;

    af(p loadControl) {
        this.loadControl = loadControl;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void a(y.c_2 listener) {
        listeners.add(listener);
    }

    public void b(com.google.android.exoplayer2.video.f_2 listener) {
        videoListeners.add(listener);
    }

    public void b(com.google.android.exoplayer2.b.g listener) {
    }

    public void a(com.google.android.exoplayer2.k.i eventLogger) {
    }

    /** A change of playWhenReady is reported with the current state. */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = t();
        playingSince = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        reportState();
        renderFirstFrame();
    }

    public void a(u mediaSource) {
        a(mediaSource, true, true);
    }

    public void a(u mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            positionMs = 0;
        }
        int prepared = ++generation;
        setState(2);
        handler.post(() -> {
            if (prepared != generation) {
                return;
            }
            long[] info;
            try {
                info = ((q) mediaSource).b();
            } catch (Exception e) {
                setState(1);
                for (y.c_2 listener : listeners) {
                    listener.a(new h_2(h_2.TYPE_SOURCE, e));
                }
                return;
            }
            durationMs = info[0];
            positionMs = Math.min(positionMs, durationMs);
            loadControl.a();
            ag timeline = new ag(durationMs);
            for (y.c_2 listener : listeners) {
                listener.a(timeline, null, 0);
            }
            for (com.google.android.exoplayer2.video.f_2 listener : videoListeners) {
                listener.a((int) info[1], (int) info[2], 0, 1f);
            }
            playingSince = SystemClock.elapsedRealtime();
            setState(positionMs >= durationMs ? 4 : 3);
            scheduleEnd();
            renderFirstFrame();
        });
    }

    public void a(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        playingSince = SystemClock.elapsedRealtime();
        if (state == 4 && this.positionMs < durationMs) {
            setState(3);
        }
        scheduleEnd();
        for (y.c_2 listener : listeners) {
            listener.a();
        }
    }

    public void a(float volume) {
        this.volume = volume;
    }

    public void a(SurfaceHolder holder) {
        setSurface(holder);
    }

    public void a(Surface surface) {
        setSurface(surface);
    }

    public void a(TextureView textureView) {
        setSurface(textureView);
    }

    public void m() {
        positionMs = t();
        generation++;
        handler.removeCallbacks(endOfMedia);
        loadControl.b();
        setState(1);
    }

    public void n() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
        loadControl.c();
        state = 1;
    }

    public int o() {
        return 0;
    }

    public long t() {
        if (state == 3 && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - playingSince);
        }
        return positionMs;
    }

    /** The whole media is at hand once prepared. */
    public int v() {
        return state == 3 || state == 4 ? 100 : 0;
    }

    private void setSurface(Object surface) {
        this.surface = surface;
        firstFrameRendered = false;
        renderFirstFrame();
    }

    private void renderFirstFrame() {
        if (surface == null || firstFrameRendered || state != 3) {
            return;
        }
        firstFrameRendered = true;
        Surface rendered = surface instanceof Surface ? (Surface) surface
                : surface instanceof SurfaceHolder ? ((SurfaceHolder) surface).getSurface() : null;
        for (com.google.android.exoplayer2.video.f_2 listener : videoListeners) {
            listener.a(rendered);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state == 3 && playWhenReady) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - t()));
        }
    }

    private void onEnded() {
        positionMs = durationMs;
        setState(4);
    }

    private void setState(int state) {
        this.state = state;
        reportState();
    }

    private void reportState() {
        for (y.c_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }
}
