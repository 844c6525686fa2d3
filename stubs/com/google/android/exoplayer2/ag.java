/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2;

/** Timeline: here one window of the media's duration. */
public class ag {
    private final long durationMs;

    public ag(long durationMs) {
        this.durationMs = durationMs;
    }

    public int c() {
        return 1;
    }

    public a_2 a(int windowIndex, a_2 window) {
        window.durationMs = durationMs;
        return window;
    }

    /** Window. */
    public static final class a_2 {
        long durationMs = -9223372036854775807L;

        public long a() {
            return durationMs;
        }
    }
}
