/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.d.d_2;

/** Video renderer events. */
public interface f_2 {
    void c(d_2 counters);

    void d(d_2 counters);

    void b(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void b(Format format);

    void a(int droppedFrames, long elapsedMs);

    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /** The first frame was rendered to the surface. */
    void a(Surface surface);
}
