package app.videodownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.model.TaskInfo;
import app.stats2.VpStats;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.FileProviderUtils;
import com.talnero.ads.l.manifest.AppInstallChecker;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class InnerDownloadUtil {
    public static AtomicBoolean downloading = new AtomicBoolean(false);
    public static TaskInfo videoData;
    public static InstallReceiver installReceiver;
    public static InstallHandlerThread installHandlerThread;

    public static void reportStart(String url, String path) {
        VpStats.collectStvDownloadStart(Registry.getContext(), videoData);
    }

    public static void scheduleInstall(String path, boolean isFromCache) {
        downloading.set(false);

        if (!isFromCache) {
            VpStats.collectStvDownloadFinish(Registry.getContext(), videoData);
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            installFile(path);
        } else {
            try {
                Message msg = new Message();
                msg.obj = path;
                installHandlerThread.handler.sendMessage(msg);
            } catch (Exception e) {
                Logger2.error("InnerDownloadUtil", "#sendInstallHandlerMsg exception:" + e.getMessage());
            }
        }
    }

    public static void unregisterInstallReceiver(Context context) {
        try {
            if (installReceiver != null) {
                context.unregisterReceiver(installReceiver);
            }
        } catch (Exception ignore) {
        }
    }

    public static void installFile(String path) {
        Uri packUri = FileProviderUtils.getUriForFile(Registry.getContext(), new File(path));
        VideoDownloadHelper.handleDownloadComplete(Registry.getContext(), packUri, path,
                videoData.type, videoData.portal, videoData.packageName);
    }

    public static class InstallHandlerThread extends Thread {
        public Handler handler;
        @Override
        public void run() {
            Looper.prepare();
            handler =  new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    installFile((String)msg.obj);
                }
            };
            Looper.loop();
        }
    }

    public static class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String downloadUrl;
                String filePath;
                try {
                    downloadUrl = intent.getStringExtra("downloadUrl");
                    filePath = intent.getStringExtra("filePath");
                    String portal = intent.getStringExtra("portal");

                    Logger2.debug("InnerDownloadUtil",
                            "#onReceive： downloadUrl is %s ，filePath is %s , portal is %s",
                            downloadUrl, filePath, portal);

                    if (videoData.downloadUrl.equals(downloadUrl)) {
                        // Status 1: the package is already installed, so it is launched instead
                        if (AppInstallChecker.getInstalledVersion(context,
                                videoData.packageName) >= videoData.version) {
                            Intent launch = context.getPackageManager()
                                    .getLaunchIntentForPackage(videoData.packageName);
                            if (launch != null) {
                                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launch);
                            }
                        } else {
                            Uri packUri = FileProviderUtils.getUriForFile(Registry.getContext(), new File(filePath));
                            VideoDownloadHelper.handleDownloadComplete(Registry.getContext(), packUri, filePath,
                                    videoData.type, videoData.portal, videoData.packageName);
                        }
                    }

                } catch (Exception e) {
                    Logger2.error("InnerDownloadUtil", "#onReceive exception:" + e.getMessage());
                } finally {
                    unregisterInstallReceiver(context);
                }
            } else {
                unregisterInstallReceiver(context);
            }

        }
    }
}
