/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Media source events. */
public interface v {
    void a(int windowIndex, u.a_2 id);

    void b(int windowIndex, u.a_2 id);

    void c(int windowIndex, u.a_2 id);

    void a(int windowIndex, u.a_2 id, b_2 loadEventInfo, c_2 mediaLoadData);

    void b(int windowIndex, u.a_2 id, b_2 loadEventInfo, c_2 mediaLoadData);

    void c(int windowIndex, u.a_2 id, b_2 loadEventInfo, c_2 mediaLoadData);

    void a(int windowIndex, u.a_2 id, b_2 loadEventInfo, c_2 mediaLoadData, IOException error, boolean wasCanceled);

    void a(int windowIndex, u.a_2 id, c_2 mediaLoadData);

    void b(int windowIndex, u.a_2 id, c_2 mediaLoadData);

    /** Load event info. */
    final class b_2 {
    }

    /** Media load data. */
    final class c_2 {
    }
}
