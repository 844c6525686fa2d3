/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2;

/** Playback exception: a source (0), renderer (1) or unexpected (2) error. */
public final class h_2 extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int a;

    public h_2(int type, Throwable cause) {
        super(cause);
        a = type;
    }

    /** The cause of a renderer (1) error; getSourceException that of a source (0) error. */
    public Exception getRendererException() {
        return getCause() instanceof Exception ? (Exception) getCause() : null;
    }

    public Exception getSourceException() {
        return getRendererException();
    }
}
