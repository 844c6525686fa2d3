/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.j.a;

import com.google.android.exoplayer2.j.j;

import java.io.File;
import java.io.FileInputStream;

/** Cache data source factory: reads a cached key from the cache, the rest from upstream. */
public final class e_2 implements j.a_2 {
    private final r cache;
    private final j.a_2 upstreamFactory;

    public e_2(r cache, j.a_2 upstreamFactory, int flags) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public j a() {
        return spec -> {
            File file = cache == null ? null : cache.a(h.a(spec));
            if (file != null && file.exists()) {
                return new FileInputStream(file);
            }
            return upstreamFactory.a().a(spec);
        };
    }
}
