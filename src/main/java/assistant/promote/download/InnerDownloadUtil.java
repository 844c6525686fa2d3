package assistant.promote.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sunit.assistanttouch.openapi.AssistantHelper;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.FileProviderUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one promoted-app download the assistant runs at a time (PromoteAppInfo.startDownload): what
 * it fetches, and its install once the file is there.
 */
public final class InnerDownloadUtil {
    private static final String TAG = "InnerDownloadUtil";
    /** How long the watch waits for a download's result. */
    private static final long WATCH_MS = 30 * 60 * 1000L;
    public static final AtomicBoolean requesting = new AtomicBoolean(false);
    public static String taskName;
    public static String downloadUrl;
    public static String packageName;
    public static String apkSign;
    public static String funcType;
    public static int versionCode;
    public static int jumpType;
    public static NotifyClickReceiver clickReceiver;
    public static WatchThread watchThread;

    private InnerDownloadUtil() {
    }

    /** The app's file is there (fromRecord: it was before this request): the next download may start, and this one installs. */
    public static void onDownloadComplete(final String path, boolean fromRecord) {
        requesting.set(false);
        Logger2.info(TAG, packageName + (fromRecord ? " was downloaded before: " : " downloaded: ") + path);
        new Handler(Looper.getMainLooper()).post(() -> install(AssistantHelper.getContext(), path));
    }

    private static void install(Context context, String path) {
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProviderUtils.getUriForFile(context, new File(path)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** A tap on the finished download's notification: the app opens when it is installed, else its file installs. */
    public static class NotifyClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.equals(downloadUrl, intent.getStringExtra("downloadUrl"))) {
                return;
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null && AppInstallChecker.getInstalledVersion(context, packageName) >= versionCode) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                install(context, intent.getStringExtra("filePath"));
            }
            context.getApplicationContext().unregisterReceiver(this);
        }
    }

    /** Watches the download: when its result never comes (e.g. its service was stopped), the next request may start. */
    public static class WatchThread extends Thread {
        public WatchThread() {
            setDaemon(true);
        }

        @Override
        public void run() {
            String url = downloadUrl;
            long end = System.currentTimeMillis() + WATCH_MS;
            try {
                while (requesting.get() && TextUtils.equals(url, downloadUrl) && System.currentTimeMillis() < end) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                return;
            }
            if (TextUtils.equals(url, downloadUrl)) {
                requesting.set(false);
            }
        }
    }
}
