/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.j.a.r;
import com.google.android.exoplayer2.j.j;

/** Downloader constructor helper: the cache and the upstream to download from. */
public final class h {
    private final r cache;
    private final j.a_2 upstreamFactory;

    public h(r cache, j.a_2 upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    public r a() {
        return cache;
    }

    public j b() {
        return upstreamFactory.a();
    }
}
