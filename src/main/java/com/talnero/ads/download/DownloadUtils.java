package com.talnero.ads.download;

import com.talnero.common.util.Registry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The ad downloader's files: each url downloads to one file in the SDK's download folder. */
public final class DownloadUtils {
    private DownloadUtils() {
    }

    public static File getDownloadFile(String url) {
        File dir = new File(Registry.getContext().getFilesDir(), "ad_download");
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /** The downloaded file of the url when there is one, else the url itself. */
    public static String convertUrl(String url) {
        if (url == null) {
            return null;
        }
        File file = getDownloadFile(url);
        return file.isFile() ? file.getAbsolutePath() : url;
    }
}
