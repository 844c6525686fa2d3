/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.k;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/** Util. */
public final class af {
    private af() {
    }

    /** Content type from the path: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other. */
    public static int b(Uri uri) {
        String path = uri.getPath();
        return path == null ? 3 : k(path);
    }

    public static int k(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }

    public static String a(Context context, String applicationName) {
        return applicationName + "/" + context.getPackageName() + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** Default buffer size of a track type. */
    public static int h(int trackType) {
        switch (trackType) {
            case 1:
                return 3538944;
            case 2:
                return 13107200;
            default:
                return 131072;
        }
    }
}
