/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.j;

/** Default allocator: counts the bytes the player holds. */
public final class n implements b_2 {
    private int targetBufferSize;
    private int allocated;

    public n(boolean trimOnReset, int individualAllocationSize) {
    }

    public synchronized void a(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }

    public synchronized int c() {
        return allocated;
    }

    public synchronized void e() {
        allocated = 0;
        targetBufferSize = 0;
    }
}
