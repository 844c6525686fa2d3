package com.talnero.ads.download;

import com.talnero.common.util.Registry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.talnero.ads.download.base.ContentType;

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

    /** Makes the download folder and opens the records ahead of the first download. */
    public static void init() {
        new File(Registry.getContext().getFilesDir(), "ad_download").mkdirs();
        DownloadManager2.getStore();
    }

    /** Whether the url's file is there (a download's file appears when it is whole). */
    public static boolean isDownloaded(String url) {
        return url != null && getDownloadFile(url).isFile();
    }

    /**
     * Downloads the url in the background, without notification: size is what the caller expects
     * (0: unknown), type a ContentType number, extra a text for the listener's stats.
     */
    public static void downloadUrl(String url, long size, int type, String extra, DownloadListener listener) {
        DownloadStarter.start(Registry.getContext(), new DownloadRequest.Builder().urls(url, null, null).size(size)
                .contentType(ContentType.fromInt(type)).extra(extra).listeners(listener).build());
    }

    public static void downloadUrls(List<String> urls, long size, int type, String extra, DownloadListener listener) {
        for (String url : urls) {
            downloadUrl(url, size, type, extra, listener);
        }
    }
}
