/*
 * Handles the OkHttp callback for one download request and copies the response body into a cache
 * file, starting at a byte offset. A successful copy that leaves the file non-empty is handed to
 * VideoDownloadHelper.markDownloadComplete. Network failures, non-2xx statuses and any exception
 * during the copy all go to onFailure. onFailure draws on a retry counter in VideoDownloadHelper
 * that every task shares, saves the record as ERROR and calls resumeDownload.
 */
package app.download;

import android.content.Context;

import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.common.settings.Logger2;

import app.logging.LogHelper;
import app.db.DownloadRecordDao;
import app.videodownload.VideoDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class DownloadTask implements Callback {
    public final Context context;
    public final DownloadRecord record;
    public final DiskCacheFile info;
    /**
     * Byte position where writing begins; onResponse falls back to zero when a resume gets
     * anything other than 206 Partial Content.
     */
    public final long offset;

    public DownloadTask(Context context, DownloadRecord record, DiskCacheFile info, long offset) {
        this.context = context;
        this.record = record;
        this.info = info;
        this.offset = offset;
    }

    /**
     * Failures forwarded from onResponse count here too. Once the shared budget is spent, the
     * failure is only logged and the record is not saved.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.info("VP.DownloadTask", LogHelper.newBuilder("download failed:").append(e.getMessage()).toString());
        // retries are allowed while the shared retry counter has not passed 3
        boolean canRetry = VideoDownloadHelper.retryCount <= 3;
        Logger2.info("VP.DownloadTask", "#retryDownload mRetryCount: %s", Integer.valueOf(VideoDownloadHelper.retryCount));
        // The test is <= 3 and the increment comes after it, so a shared count starting at zero
        // retries at values 0, 1, 2 and 3, four retries in all.
        if (canRetry) {
            VideoDownloadHelper.retryCount++;
            record.retryCount++;
            record.status = DownloadRecord.DownloadStatus.ERROR;
            DownloadRecordDao.getInstance().save(record);
            VideoDownloadHelper.resumeDownload(context, record);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Local copy because the offset may be reset to zero below while the field is final.
        long offset = this.offset;
        byte[] buffer = new byte[2048];
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            // The stream is taken before the status check so the finally block closes the body
            // even for an error response.
            inputStream = response.body().byteStream();
            // Non-2xx codes become an IOException, which the catch below routes to onFailure and
            // its retry path.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Mode rw creates the file if needed and keeps existing bytes, so a resumed download
            // can append after them.
            randomAccessFile = new RandomAccessFile(info.getAbsolutePath(), "rw");
            // A resume that gets a full body truncates the file and restarts at 0. For example,
            // offset 5000 answered with 200 starts again at 0; otherwise the whole body would land
            // after 5000 old bytes.
            if (offset > 0 && response.code() != HttpURLConnection.HTTP_PARTIAL) {
                randomAccessFile.setLength(0);
                offset = 0;
            }
            randomAccessFile.seek(offset);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                randomAccessFile.write(buffer, 0, read);
            }
            // Completion requires only a non-empty file; the length is not checked against an
            // expected size. Read errors in this method are logged and passed to onFailure.
            if (info.length() > 0) {
                VideoDownloadHelper.markDownloadComplete(info, record);
            }
            Logger2.info("VP.DownloadTask", "totalTime=" + (System.currentTimeMillis() - record.getStartTime()));
        } catch (Exception e) {
            Logger2.info("VP.DownloadTask", "download failed" + e.getMessage());
            // Non-IO exceptions are wrapped so they reach onFailure and use the same retry budget.
            onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
