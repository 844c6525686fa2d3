/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.g;

/** Load control. */
public interface p {
    void a();

    void a(aa[] renderers, TrackGroupArray trackGroups, g trackSelections);

    void b();

    void c();

    com.google.android.exoplayer2.j.b_2 d();

    long e();

    boolean f();

    boolean a(long bufferedDurationUs, float playbackSpeed, boolean rebuffering);

    boolean a(long bufferedDurationUs, float playbackSpeed);
}
