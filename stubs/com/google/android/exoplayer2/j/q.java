/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.j;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;

/** Default data source factory: http(s) through the base factory, content and files here. */
public final class q implements j.a_2 {
    private final Context context;
    private final w.b_2 baseFactory;

    public q(Context context, o listener, w.b_2 baseFactory) {
        this.context = context;
        this.baseFactory = baseFactory;
    }

    @Override
    public j a() {
        return spec -> {
            Uri uri = spec.a;
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                return baseFactory.a().a(spec);
            } else if ("content".equals(scheme)) {
                return context.getContentResolver().openInputStream(uri);
            }
            return new FileInputStream(uri.getPath());
        };
    }
}
