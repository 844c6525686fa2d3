/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.b;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.d.d_2;

/** Audio renderer events. */
public interface g {
    void a(d_2 counters);

    void b(d_2 counters);

    void a(int audioSessionId);

    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void a(Format format);

    void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
}
