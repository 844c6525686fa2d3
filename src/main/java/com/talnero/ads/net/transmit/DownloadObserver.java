package com.talnero.ads.net.transmit;

import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.ads.common.utils.CloseUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Downloads one url into a file and tells its listener how far it got. With resume, a file already
 * there is continued from its length.
 */
public class DownloadObserver {
    private final String url;
    private final DiskCacheFile file;
    private final boolean resume;
    private boolean succeeded;

    public DownloadObserver(String url, DiskCacheFile file, boolean resume) {
        this.url = url;
        this.file = file;
        this.resume = resume;
    }

    /** The bytes already in the file that the download goes on from. */
    public long getCompletedLength() {
        return resume && file.exists() ? file.length() : 0;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /** Blocks until the download ends; a failure is thrown after the listener heard of it. */
    public void start(DownloadHttpClient client, Map<String, String> headers, DownloadListener listener)
            throws TransmitException {
        long done = getCompletedLength();
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection connection = client.open(url, done, headers);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new TransmitException(code, "http " + code, url);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            listener.onStarted(url, done, total);
            in = connection.getInputStream();
            out = new FileOutputStream(file.toFile(), done > 0);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                listener.onProgress(url, done, total);
            }
            out.close();
            succeeded = true;
            listener.onCompleted(url, true);
        } catch (IOException e) {
            listener.onCompleted(url, false);
            throw new TransmitException(11, e.toString(), url);
        } catch (TransmitException e) {
            listener.onCompleted(url, false);
            throw e;
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
    }

    public interface DownloadListener {
        void onStarted(String url, long completed, long total);

        void onProgress(String url, long completed, long total);

        void onCompleted(String url, boolean success);
    }
}
