/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.g;

/** Player; state 1 idle, 2 buffering, 3 ready, 4 ended. */
public interface y {
    /** Player event listener. */
    interface c_2 {
        void a(ag timeline, Object manifest, int reason);

        void a(TrackGroupArray trackGroups, g trackSelections);

        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void b(int repeatMode);

        void b(boolean shuffleModeEnabled);

        void a(h_2 error);

        void a_(int reason);

        void a(w playbackParameters);

        void a();
    }
}
