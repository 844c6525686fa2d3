package com.talnero.ads.player.exo.download;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.g.h;
import com.google.android.exoplayer2.j.m;
import com.google.android.exoplayer2.j.a.r;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Downloads one url whole into the player cache, under the given key (empty: the url). */
public class CacheDownloader implements g {
    private final Uri uri;
    private final String customCacheKey;
    private final h helper;

    public CacheDownloader(Uri uri, String customCacheKey, h helper) {
        this.uri = uri;
        this.customCacheKey = customCacheKey;
        this.helper = helper;
    }

    @Override
    public void a() throws IOException {
        cache(helper, uri, customCacheKey);
    }

    static void cache(h helper, Uri uri, String key) throws IOException {
        r cache = helper.a();
        if (cache == null) {
            throw new IOException("no cache");
        }
        com.google.android.exoplayer2.j.a.h.a(new m(uri, TextUtils.isEmpty(key) ? null : key), cache, helper.b(),
                new com.google.android.exoplayer2.j.a.h.a_2());
    }

    /** Caches a manifest and returns its text. */
    static String cacheText(h helper, Uri uri, String key) throws IOException {
        cache(helper, uri, key);
        try (InputStream in = helper.b().a(new m(uri, TextUtils.isEmpty(key) ? null : key))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
