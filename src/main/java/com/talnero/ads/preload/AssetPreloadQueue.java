/*
 * Runs asset downloads as scheduled tasks. The scheduler hands each queued AssetTask to onExecute,
 * which downloads the URL into a ".tmp" file beside its cache file and then moves that file into
 * place. Progress goes to the scheduler through reportProgress and the task's completed size,
 * while start and final results go to the PreloadCallback set with setListener. Failures to create
 * or move the file reach the scheduler as TransmitException.
 */
package com.talnero.ads.preload;

import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.ads.common.file.FileMover;
import com.talnero.ads.common.tasks.Task;
import com.talnero.ads.common.tasks.TaskExecutor;
import com.talnero.ads.common.tasks.TaskScheduler;
import com.talnero.common.settings.Preconditions2;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.net.transmit.DownloadHttpClient;
import com.talnero.ads.net.transmit.DownloadObserver;
import com.talnero.ads.net.transmit.TransmitException;

public class AssetPreloadQueue extends TaskScheduler
        implements TaskExecutor {

    private PreloadCallback listener;

    public void setListener(PreloadCallback listener) {
        this.listener = listener;
    }

    public AssetPreloadQueue() {
        super("Ads.Asset");
        setExecutor(this);
        setTaskQueue(new AssetTaskQueue(10));
    }

    @Override
    public void onExecute(Task task) throws Exception {
        Preconditions2.checkArgument(task instanceof AssetTask);
        downloadAsset((AssetTask) task);
    }

    /**
     * Accepts new work when the queue is empty, or when it holds exactly one task that findTask
     * matches to the given URL; with two or more queued tasks it always refuses.
     */
    public boolean canEnqueue(String url) {
        AssetTaskQueue downloadQueue = (AssetTaskQueue) taskQueue;
        int size = downloadQueue.size();
        if (size == 0) {
            return true;
        }
        if (size == 1) {
            return downloadQueue.findTask(url) != null;
        }
        return false;
    }

    /**
     * Stops the scheduler first, then discards every task still queued.
     */
    public void stopAll() {
        super.stop();
        taskQueue.clear();
    }

    private void downloadAsset(final AssetTask assetTask) throws TransmitException {
        DiskCacheFile cacheFile = assetTask.getCacheFile();
        // A non-empty cache file counts as done, and the method returns without any callback
        // event, so listeners hear nothing for URLs that are already cached.
        if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
            //cache file already exists
            Logger2.debug("AD.AdsAsset", "cache file already exists");
            return;
        }

        DiskCacheFile tmpFile = null;
        DiskCacheFile targetFile;
        try {
            // Downloading into a sibling ".tmp" file keeps a partial download from looking like a
            // finished cache file, which the check above relies on.
            tmpFile = DiskCacheFile.fromPath(assetTask.getCacheFile().getAbsolutePath() + ".tmp");
            if (!tmpFile.exists()) {
                tmpFile.createFile();
            }
        } catch (Exception e) {
            // Any failure while resolving or creating the temp file, including a null cache file,
            // becomes TransmitException code 12.
            throw new TransmitException(12, "create cache file failed!");
        }
        Logger2.debug("AD.AdsAsset", "Target file name : " + tmpFile.getName() + " cache exit : " + tmpFile.exists());

        DownloadHttpClient builder = new DownloadHttpClient(30 * 1000, 30 * 1000);

        DownloadObserver downloader = new DownloadObserver(assetTask.getUrl(), tmpFile, true);
        // Seeds the task's progress with whatever length the downloader already reports for the
        // temp file.
        assetTask.setCompletedSize(downloader.getCompletedLength());

        DownloadObserver.DownloadListener listener = new DownloadObserver.DownloadListener() {
            @Override
            public void onStarted(String url, long count, long total) {
                if (AssetPreloadQueue.this.listener != null) {
                    AssetPreloadQueue.this.listener.onProgress(assetTask.getAdId(), assetTask.getCreativeId(),
                            assetTask.getPlacementId(), assetTask.getUrl(), 0, "");
                }
            }

            @Override
            public void onProgress(String url, long count, long total) {
                assetTask.setCompletedSize(count);
                assetTask.markUpdated();
                reportProgress(assetTask, total, count);
            }

            @Override
            public void onCompleted(String url, boolean success) {
                if (!success) {
                    return;
                }
                // On success the task is marked fully complete, with its total size used as both
                // the done and the total amount.
                assetTask.setCompletedSize(assetTask.getTotalSize());
                assetTask.markUpdated();
                reportProgress(assetTask, assetTask.getTotalSize(), assetTask.getTotalSize());
            }
        };

        // This is the default message for the failure callback. It is replaced by the exception
        // message when start throws, so it can become null if that exception has no message.
        String error = "download error";
        try {
            downloader.start(builder, null, listener);
        } catch (Exception e) {
            Logger2.error("AD.AdsAsset", "downloader error : " + e.getMessage());
            error = e.getMessage();
        } finally {
            if (downloader.isSucceeded()) {
                targetFile = assetTask.getCacheFile();
                StringBuilder msg = new StringBuilder();
                // A plain rename is tried first, and FileMover.move only if the rename fails; msg
                // records which steps failed, for the failure callback.
                if (!tmpFile.renameTo(targetFile)) {
                    msg.append("rename cache failed!");
                    Logger2.error("AD.AdsAsset", "rename c  ache to " + assetTask.getCacheFile() + " failed!");
                    try {
                        FileMover.move(tmpFile, assetTask.getCacheFile());
                    } catch (Exception e) {
                        msg.append("_move/copy cache failed!");
                    }
                }

                // Success is judged by the cache file existing after the move, whichever step
                // produced it. That gives result 1 with "success"; otherwise the result is 0 with
                // msg, followed by TransmitException code 12.
                if (assetTask.getCacheFile().exists()) {
                    if (this.listener != null) {
                        this.listener.onFinished(assetTask.getAdId(), assetTask.getCreativeId(),
                                assetTask.getPlacementId(), assetTask.getUrl(), 1, "success");
                    }
                } else {
                    Logger2.error("AD.AdsAsset", assetTask.getCacheFile().getAbsolutePath() + " is not exist!");
                    if (this.listener != null) {
                        this.listener.onFinished(assetTask.getAdId(), assetTask.getCreativeId(),
                                assetTask.getPlacementId(), assetTask.getUrl(), 0, msg.toString());
                    }
                    // The client is closed here because the throw below leaves the finally block
                    // before the close at its end.
                    try {
                        builder.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                    throw new TransmitException(12,
                            "rename or copy failed!", "rename or copy failed!");
                }
            } else {
                // A download failure is reported with result 0 and the error text, but no
                // exception leaves this method for it.
                if (this.listener != null) {
                    this.listener.onFinished(assetTask.getAdId(), assetTask.getCreativeId(),
                            assetTask.getPlacementId(), assetTask.getUrl(), 0, error);
                }
            }
            try {
                builder.close();
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
