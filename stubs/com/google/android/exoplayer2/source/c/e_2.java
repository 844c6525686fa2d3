/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.source.c;

import android.net.Uri;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.source.q;
import com.google.android.exoplayer2.source.u;

/** DASH media source: read like any other media here. */
public final class e_2 {
    private e_2() {
    }

    /** Factory. */
    public static final class c_2 {
        private final q.c_2 factory;

        public c_2(i.a_2 chunkSourceFactory, j.a_2 manifestDataSourceFactory) {
            factory = new q.c_2(manifestDataSourceFactory);
        }

        public u a(Uri uri) {
            return factory.a(uri);
        }
    }
}
