/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.j.a;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.j.m;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Cache util. */
public final class h {
    private h() {
    }

    public static String a(m dataSpec) {
        return dataSpec.b != null ? dataSpec.b : dataSpec.a.toString();
    }

    /** Counts what the cache holds of the spec; the content length stays -1 when none. */
    public static void a(m dataSpec, r cache, a_2 counters) {
        File file = cache.a(a(dataSpec));
        counters.a = file.exists() ? file.length() : 0;
        counters.c = file.exists() ? file.length() : -1;
    }

    /** Caches the spec's data from the source, unless the cache holds it already. */
    public static void a(m dataSpec, r cache, j dataSource, a_2 counters) throws IOException {
        a(dataSpec, cache, counters);
        if (counters.c >= 0) {
            return;
        }
        File file = cache.a(a(dataSpec));
        File tmp = new File(file.getPath() + ".tmp");
        try (InputStream in = dataSource.a(dataSpec); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                counters.b += n;
            }
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot commit " + file);
        }
        cache.evictor.a(cache.dir);
        a(dataSpec, cache, counters);
    }

    public static void a(r cache, String key) {
        cache.a(key).delete();
    }

    /** Caching counters. */
    public static final class a_2 {
        public volatile long a;
        public volatile long b;
        public volatile long c = -1;
    }
}
