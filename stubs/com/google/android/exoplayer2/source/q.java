/*
 * Stand-in for ExoPlayer 2 (not served here), under the obfuscated names the player code imports:
 * only the members the SDK calls. It decodes and draws nothing: the player reads the media's
 * length and size from the file's MP4 header, moves idle -> buffering -> ready -> ended on the
 * clock, and the cache keeps real files.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.j.m;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extractor media source: reads the media through its data source and takes the duration (mvhd)
 * and the video size (tkhd) from the MP4 header. Anything else is an unrecognized input.
 */
public final class q implements u {
    private final Uri uri;
    private final j.a_2 dataSourceFactory;

    q(Uri uri, j.a_2 dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Returns {durationMs, width, height}. */
    public long[] b() throws IOException {
        long[] info = {-1, 0, 0};
        try (InputStream in = dataSourceFactory.a().a(new m(uri))) {
            readBoxes(new DataInputStream(in), Long.MAX_VALUE, info);
        }
        if (info[0] < 0) {
            throw new IOException("unrecognized input format: " + uri);
        }
        return info;
    }

    private static void readBoxes(DataInputStream in, long end, long[] info) throws IOException {
        long read = 0;
        while (read + 8 <= end) {
            long size;
            int type;
            try {
                size = in.readInt() & 0xffffffffL;
                type = in.readInt();
            } catch (IOException eof) {
                return;
            }
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size < header) {
                throw new IOException("bad box size");
            }
            String name = new String(new byte[]{(byte) (type >> 24), (byte) (type >> 16), (byte) (type >> 8), (byte) type}, "ISO-8859-1");
            long body = size - header;
            if (name.equals("moov") || name.equals("trak")) {
                readBoxes(in, body, info);
            } else if (name.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                info[0] = timescale == 0 ? 0 : duration * 1000 / timescale;
                in.skipBytes((int) (body - (version == 1 ? 32 : 20)));
            } else if (name.equals("tkhd")) {
                int version = in.readInt() >>> 24;
                int skip = (version == 1 ? 32 : 20) + 52;
                in.skipBytes(skip);
                long width = (in.readInt() & 0xffffffffL) >> 16;
                long height = (in.readInt() & 0xffffffffL) >> 16;
                if (width > 0 && height > 0) {
                    info[1] = width;
                    info[2] = height;
                }
                in.skipBytes((int) (body - 4 - skip - 8));
            } else {
                in.skipBytes((int) body);
            }
            read += size;
        }
    }

    /** Factory. */
    public static final class c_2 {
        private final j.a_2 dataSourceFactory;

        public c_2(j.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Minimum loadable retry count. */
        public c_2 a(int minLoadableRetryCount) {
            return this;
        }

        public u a(Uri uri) {
            return new q(uri, dataSourceFactory);
        }
    }
}
