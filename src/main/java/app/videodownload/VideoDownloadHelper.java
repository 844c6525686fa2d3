package app.videodownload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import app.db.DownloadRecordDao;
import app.download.DownloadRecord;
import app.download.DownloadTask;
import app.model.TaskInfo;
import app.stats2.VpStats;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j.w;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.sunit.promotionvideo.openapi.VideoZygoteProvider;
import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.update.openapi.StatsEventListener;
import com.talnero.install.SilentInstaller;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class VideoDownloadHelper {
    public static DiskCacheFile cacheFile;
    public static int retryCount = 0;
    public static StatsEventListener analytics;
    public static ProgressDialog loadingDialog;
    public static ApkInstallReceiver installCallback;

    public static synchronized void startDownload(Context context, TaskInfo videoData) {
        Logger2.debug("VP.DownloadHelper", "#startDownload  videoData: %s", videoData.toString());
        if (TextUtils.isEmpty(videoData.key)) {
            return;
        }
        DownloadRecord mRecord = DownloadRecordDao.getInstance().getRecord("" + videoData.key.hashCode());
        if (mRecord == null) {
            mRecord = new DownloadRecord(videoData);
            mRecord.status = DownloadRecord.DownloadStatus.WAITING;
            DownloadRecordDao.getInstance().save(mRecord);
        } else {
            if (mRecord.retryCount > 3) {
                mRecord.retryCount = 0;
                DownloadRecordDao.getInstance().save(mRecord);
            }
        }
        Logger2.debug("VP.DownloadHelper", "#before startDownload, current record: %s", mRecord.toString());

        // A completed download whose file still exists needs no new download
        if (mRecord.status == DownloadRecord.DownloadStatus.COMPLETED) {
            File downloadedFile = new File(mRecord.path);
            if (downloadedFile.exists()) {
                return;
            }
        }

        Logger2.debug("VP.DownloadHelper", "#startDownload  record: %s", mRecord.toString());
        resumeDownload(context, mRecord);
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        File file = new File(path);
        return file.exists();
    }

    public static void startDownloadTask(Context context, DownloadRecord downloadRecord) {
        DiskCacheFile downloadFile = getTempFile(downloadRecord);
        Logger2.info("VP.DownloadTask", "#start downloadFile path is %s", downloadFile.getAbsolutePath());
        long startIndex;
        if (downloadFile.exists()) {
            startIndex = downloadFile.length();
        } else {
            startIndex = 0;
        }
        String downloadUrl = downloadRecord.url;
        Request request = new Request.Builder()
                .header("Range", "bytes=" + startIndex + "-")
                .url(downloadUrl)
                .build();
        Logger2.info("VP.DownloadTask", "start index :" + startIndex);
        new OkHttpClient().newCall(request).enqueue(
                new DownloadTask(context, downloadRecord, downloadFile, startIndex));
    }

    public static boolean isCached(String video) {
        boolean ret = false;
        try {
            Pair<DownloadRecord.DownloadStatus, String> statusUrlPair = DownloadRecordDao.getInstance().getStatusPath(video);
            if (statusUrlPair == null) {
                return false;
            }

            ret = statusUrlPair.first == DownloadRecord.DownloadStatus.COMPLETED && fileExists(statusUrlPair.second);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void logEvent(Context context, String eventName, HashMap<String, String> params) {
        if (analytics != null) {
            analytics.onEvent(context, eventName, params);
        }
    }

    public static String describeError(h_2 exoPlaybackException) {
        String errorString = "";
        if (exoPlaybackException.a == h_2.TYPE_RENDERER) {
            Exception cause = exoPlaybackException.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = "Unable to query device decoders";
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = "This device does not provide a secure decoder for " + decoderInitializationException.mimeType;
                    } else {
                        errorString = "This device does not provide a decoder for " + decoderInitializationException.mimeType;
                    }
                } else {
                    errorString = "Unable to instantiate decoder " + decoderInitializationException.decoderName;
                }
            }
        }
        return errorString;
    }

    public static String describeNetworkError(h_2 exoPlaybackException) {
        String errorString = "";
        if (exoPlaybackException.a == h_2.TYPE_SOURCE) {
            Exception cause = exoPlaybackException.getSourceException();
            if (cause instanceof w.c_2) {
                errorString = "error_network";
            }
        }
        return errorString;
    }

    public static String getCachedPath(String url) {
        String ret = url;
        try {
            Pair<DownloadRecord.DownloadStatus, String> statusUrlPair = DownloadRecordDao.getInstance().getStatusPath(url);
            if (statusUrlPair != null) {
                Logger2.debug("VP.DownloadHelper", "#getCache status；%s, path: %s", statusUrlPair.first, statusUrlPair.second);
                final boolean found = statusUrlPair.first == DownloadRecord.DownloadStatus.COMPLETED && fileExists(statusUrlPair.second) && !TextUtils.isEmpty(statusUrlPair.second);
                if (found) {
                    ret = statusUrlPair.second;
                }
            } else {
                Logger2.debug("VP.DownloadHelper", "#getCache pair=null");
            }
        } catch (Exception ignored) {
        }

        return ret;
    }

    public static void handleDownloadComplete(Context context, Uri path, String filePath, int type, String entrance, String packName) {
        // Type 4 installs silently behind a loading dialog; other types open the system installer
        if (4 == type) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Activity curAct = VideoZygoteProvider.getCurrentActivity();
            if (curAct != null) {
                WeakReference<Activity> mContext = new WeakReference<Activity>(curAct);
                if (mContext.get() != null && !mContext.get().isFinishing()) {
                    loadingDialog = new ProgressDialog(mContext.get());
                    loadingDialog.setMessage("Loading...");
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            }

            VpStats.collectStvSilenceInstallStart(context, packName, type);
            SilentInstaller.install(context, filePath, entrance, new InstallCallback(context, packName, type, path));
        } else {
            installApk(context, path, type, packName);
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void installApk(final Context context, Uri path, int type, String packName) {
        VpStats.collectStvInstallStart(context, packName, type);
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(path, "application/vnd.android.package-archive");
            context.startActivity(intent);

            unregisterInstallReceiver(context);
            installCallback = new ApkInstallReceiver(packName, type);
            installCallback.register(context);
        } catch (Exception e) {
            Logger2.debug("InstallUtil", "#install apk failed :" + e.getMessage());
        }
    }

    public static void unregisterInstallReceiver(Context context) {
        if (installCallback != null) {
            try {
                context.unregisterReceiver(installCallback);
            } catch (Exception ignore) {
            }
        }
    }

    public static void markDownloadComplete(DiskCacheFile file, DownloadRecord mRecord) {
        try {
            String fileName = file.getAbsolutePath();

            Logger2.info("VP.DownloadTask", "download success, save path is=%s,mRecord=%s",
                    fileName, mRecord.toString());
            mRecord.path = fileName;
            mRecord.status = DownloadRecord.DownloadStatus.COMPLETED;
            DownloadRecordDao.getInstance().save(mRecord);
        } catch (Exception ignored) {
        }
    }

    public static synchronized void resumeDownload(Context context, DownloadRecord mRecord) {
        retryCount = mRecord.retryCount;
        if (mRecord.status == DownloadRecord.DownloadStatus.ERROR && retryCount <= 3) {
            mRecord.status = DownloadRecord.DownloadStatus.PROCESSING;
            DownloadRecordDao.getInstance().save(mRecord);
        } else if (mRecord.status == DownloadRecord.DownloadStatus.WAITING) {
            mRecord.setStartTime(System.currentTimeMillis());
            mRecord.status = DownloadRecord.DownloadStatus.PROCESSING;
            mRecord.path = getTempFile(mRecord).getAbsolutePath();
            DownloadRecordDao.getInstance().save(mRecord);
        }
        startDownloadTask(context, mRecord);
    }

    public static DiskCacheFile getTempFile(DownloadRecord mRecord) {
        String url = mRecord.url;
        cacheFile = null;

        if (url != null) {
            Activity activity = VideoZygoteProvider.getCurrentActivity();
            Context context = (activity != null) ? activity : Registry.getContext();
            DiskCacheFile cacheDir =
                    DiskCacheFile.fromPath(new File(context.getCacheDir() + "/videocache").getAbsolutePath());

            if (!cacheDir.getParent().exists()) {
                cacheDir.getParent().mkdirs();
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            String lastSegment = url.substring(url.lastIndexOf("/"));
            String suffix = "";
            if (lastSegment.contains(".")) {
                suffix = lastSegment.substring(lastSegment.lastIndexOf("."));
            }
            int code = url.hashCode();
            String filename = code + suffix;

            cacheFile = DiskCacheFile.createChild(cacheDir, filename);
        }

        Logger2.info("VP.DownloadTask", "#getTempFile path :" + cacheFile.getAbsolutePath());
        return cacheFile;
    }
}
