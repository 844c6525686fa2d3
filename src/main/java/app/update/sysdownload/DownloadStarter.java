package app.update.sysdownload;

import android.content.Context;

import com.talnero.ads.download.DownloadListener;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.update.openapi.UpdateManager;

import org.json.JSONObject;

import app.download3.DownloadPrefs;
import app.update.download.DownloadUtils;
import app.update.download.UpdateUtils;

/**
 * The update's APK download: the answer's downloadUrl through the ads downloader, with its
 * notifications. The finished file counts only when its md5 is the answer's apkMd5; it is then the
 * cached APK (DownloadPrefs download_path, download_version) and the listener hears onFinish.
 */
public final class DownloadStarter {
    private DownloadStarter() {
    }

    /** Told of the download by its url and file. */
    public interface Listener {
        void onStart(String url, String path);

        void onProgress(String url, String path, long totalLength, long rangeLength);

        void onFinish(String url, String path, String filePath);

        void onError(String url, String path);
    }

    /** callback: 1002 when the APK is there, 1006 when the download failed or its md5 is wrong. */
    public static void start(Context context, final Listener listener, final UpdateManager.UpdateCallback callback) {
        JSONObject info = UpdateUtils.getUpgradeInfo();
        final String url = info.optString("downloadUrl");
        final int versionCode = info.optInt("versionCode");
        DownloadRequest request = new DownloadRequest.Builder()
                .appInfo(info.optString("packageName"), info.optString("versionName"), versionCode, "", info.optLong("apkSize"))
                .urls(url, null, null).showNotification(true).portal("updatesdk")
                .listeners(new DownloadListener() {
                    @Override
                    public void onStart(DownloadRecord record) {
                        listener.onStart(url, record.getFilePath());
                    }

                    @Override
                    public void onProgress(DownloadRecord record, long completed, long total) {
                        listener.onProgress(url, record.getFilePath(), total, completed);
                    }

                    @Override
                    public void onResult(boolean success, DownloadRecord record, int code, String detail) {
                        String path = record.getFilePath();
                        if (success && DownloadUtils.checkMd5(path)) {
                            DownloadPrefs.getInstance().putString("download_path", path);
                            DownloadPrefs.getInstance().putInt("download_version", versionCode);
                            listener.onFinish(url, path, path);
                            report(callback, 1002, "#download success!");
                        } else {
                            listener.onError(url, path);
                            report(callback, 1006, success ? "#apk md5 mismatch" : "#download failed: " + code + " " + detail);
                        }
                    }
                }).build();
        com.talnero.ads.download.DownloadStarter.start(context, request);
    }

    private static void report(UpdateManager.UpdateCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onResult(code, msg);
        }
    }
}
