/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.j.a;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Simple cache: one complete file per key in its folder, which one instance holds at a time. */
public final class r {
    private static final Set<String> LOCKED = new HashSet<>();

    final File dir;
    final p evictor;

    public r(File dir, p evictor) {
        synchronized (LOCKED) {
            if (!LOCKED.add(dir.getAbsolutePath())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + dir);
            }
        }
        this.dir = dir;
        this.evictor = evictor;
        dir.mkdirs();
    }

    public static boolean b(File dir) {
        synchronized (LOCKED) {
            return LOCKED.contains(dir.getAbsolutePath());
        }
    }

    File a(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length() + ".v");
    }
}
