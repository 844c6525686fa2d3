/*
 * Maps each asset URL to a file in a fixed hidden directory on external storage, named by the
 * URL's String hashCode, so URLs with equal hash codes share one file; a null URL yields null.
 */
package com.talnero.ads.preload;

import android.os.Environment;

import com.talnero.ads.common.file.DiskCacheFile;

public class AssetCacheUtil {

    public static DiskCacheFile getCacheFileForUrl(String url) {
        if (url == null) {
            return null;
        }
        return DiskCacheFile.createChild(getCacheDir(), "" + url.hashCode());
    }

    public static DiskCacheFile getCacheDir() {
        return DiskCacheFile.createDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleApp/.caches/.ad");
    }
}
