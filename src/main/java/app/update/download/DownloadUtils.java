/*
 * Drives the display of APK download progress, the choice between a store jump, a deep link and a
 * system download, and the install once a verified file exists. startJump picks a path from the
 * configured jump type. System downloads report through downloadListener, whose progress callbacks
 * post messages to a Handler that updates the shared UpdateDialog. A notification-click receiver
 * is registered with each system download and removed after one click; it launches or installs the
 * new version. The static dialog and receiver fields are shared by all of these methods.
 */
package app.update.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talnero.ads.download.DownloadManager2;
import com.talnero.common.util.Registry;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.PackageUtils;
import com.talnero.commonutils.Md5Utils;
import com.talnero.update.openapi.UpdateManager;

import app.update.ApkInstaller;
import app.deeplink.DeepLinkLauncher;
import app.update.gp.GpJumper;
import app.update.stats.UpdateStats;
import app.update.sysdownload.DownloadStarter;
import app.download3.DownloadPrefs;
import com.talnero.common.utils.FileProviderUtils;

import java.io.File;

public class DownloadUtils {
    /**
     * Receives the system download's lifecycle. Progress callbacks post through the Handler rather
     * than touching the dialog directly.
     */
    public static DownloadStarter.Listener downloadListener = new DownloadStarter.Listener() {
        @Override
        public void onStart(String url, String path) {
            UpdateStats.reportDownloadStart(Registry.getContext(), "5");
            long totalLength = UpdateUtils.getUpgradeLong("apkSize");
            long resultId = DownloadManager2.getDownloadId(url);
            // With no record for the URL (-1), the dialog starts fresh from the expected size.
            // Otherwise it resumes at the completed share; for example, 25 MB done of 100 MB gives
            // 0.25.
            if (-1 == resultId) {
                reportProgress(totalLength);
            } else {
                float downloaded = (float) DownloadManager2.getDownloadRecord(url).getCompletedSize() / totalLength;
                reportFloatProgress(downloaded, totalLength);
            }
        }

        @Override
        public void onProgress(String url, String path, long totalLength, long rangeLength) {
            // The share is rangeLength over totalLength; for example, 30 over 120 gives 0.25.
            float downloaded = (float) rangeLength / totalLength;
            reportFloatProgress(downloaded, totalLength);
        }

        @Override
        public void onFinish(String url, String path, String filePath) {
            UpdateStats.reportDownloadFinish(Registry.getContext(), "3");
            // The dialog closes before the install is scheduled. scheduleInstall installs at once
            // on the main thread and otherwise posts a request to the Handler.
            hideProgressDialog();
            scheduleInstall(filePath);

        }

        @Override
        public void onError(String url, String path) {
            UpdateStats.reportDownloadError(Registry.getContext(), "5", "");
            hideProgressDialog();
        }
    };

    /**
     * This is the dialog that receives progress. dismissDialog sets it to null, so the next
     * progress call fetches the current instance.
     */
    public static UpdateDialog dialog;


    public static void startJump(Context context, UpdateManager.UpdateCallback callback) {
        JumpType jumpType = getJumpType();
        // GP and SHAREIT fall back to a system download when the store jump or the deep link
        // returns false. Both system kinds start the download directly, and UNKNOWN only logs.
        switch (jumpType) {
            case SYSTEM_DOWNLOAD:
            case SYSTEM_DOWNLOAD_SILENCE:
                startSystemDownload(context, callback);
                break;
            case GP:
                if (!tryGpJump(context, callback)) {
                    startSystemDownload(context, callback);
                }
                break;
            case SHAREIT:
                if (!trySystemJump(context, callback)) {
                    startSystemDownload(context, callback);
                }
                break;
            case UNKNOWN:
                Logger2.debug("DownloadUtils", "Get jump type error and do nothing!");
                break;
            default:
                break;
        }
    }


    public static boolean isSameVersion() {
        // A missing stored version reads as 0, which matches only a configured versionCode of 0.
        int version = DownloadPrefs.getInstance().getInt("download_version", 0);
        return UpdateUtils.getUpgradeInt("versionCode") == version;
    }

    // what: 100 = initial progress, 200 = float progress, 300 = install apk at path
    public static Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that first loads
        // DownloadUtils, and it throws if that thread has no looper. All three message kinds run
        // on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    updateProgress(msg.arg1);
                    break;
                case 200:
                    int total = msg.arg1;
                    updateFloatProgress(((Float) msg.obj).floatValue(), total);
                    break;
                case 300:
                    installFromPath((String) msg.obj);
                    break;
            }
        }
    };

    public static void postInstallPath(String path) {
        // Removing pending messages of the same kind first keeps only the newest request queued,
        // so a burst of requests collapses to one.
        handler.removeMessages(300);
        Message message = new Message();
        message.what = 300;
        message.obj = path;
        handler.sendMessage(message);
    }

    public static void postProgress(long pr) {
        handler.removeMessages(100);
        Message message = new Message();
        message.what = 100;
        // arg1 is an int, so a size above Integer.MAX_VALUE bytes wraps when cast.
        message.arg1 = (int) pr;
        handler.sendMessage(message);
    }

    public static void reportProgress(long prog) {
        postProgress(prog);
    }

    public static void updateProgress(long progress) {
        showProgressDialog(progress);
    }

    public static void reportFloatProgress(float pr, long total) {
        postFloatProgress(pr, total);
    }

    public static void updateFloatProgress(float pr, long total) {
        showFloatProgress(pr, total);
    }

    public static void postFloatProgress(float pr, long total) {
        handler.removeMessages(200);
        Message message = new Message();
        message.what = 200;
        // The total is cast to int here as well, with the same wrap above Integer.MAX_VALUE. The
        // share travels in obj as a boxed Float, which handleMessage unboxes.
        message.arg1 = (int) total;
        message.obj = pr;
        handler.sendMessage(message);
    }

    public static void showProgressDialog(long progress) {
        dialog = UpdateDialog.getInstance();
        dialog.showInitialProgress((int) progress);
    }


    public static void showFloatProgress(float pr, long total) {
        // A null field means a fresh dialog: it gets its size set once through
        // updateProgressWithSize, before the regular update that runs on every call.
        if (dialog == null) {
            dialog = UpdateDialog.getInstance();
            dialog.updateProgressWithSize(pr, (int) total);
        }
        dialog.updateProgress(pr, total);
    }

    public static class NotifyClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is a one-shot handler for a download notification click. The finally block
            // unregisters the receiver after any outcome, including early returns and exceptions.
            try {
                if (intent == null) {
                    return;
                }
                String downloadUrl = intent.getStringExtra("downloadUrl");
                String path = intent.getStringExtra("filePath");
                intent.getStringExtra("portal");
                JumpType type = currentJumpType();
                String currentDownloadUrl = UpdateUtils.getUpgradeString("downloadUrl");
                String packageName = UpdateUtils.getUpgradeString("packageName");
                final int versionCode = UpdateUtils.getUpgradeInt("versionCode");
                // Clicks for a URL other than the currently configured one are ignored. A missing
                // downloadUrl extra makes equals throw, and the catch block logs it.
                if (!downloadUrl.equals(currentDownloadUrl)) {
                    return;
                }
                // Install state 1 leads to launching the package. Any other state installs the
                // file, but only after the MD5 check passes.
                if (PackageUtils.getInstallState(context, packageName, versionCode) == 1) {
                    PackageManager pm = context.getPackageManager();
                    Intent intent2 = pm.getLaunchIntentForPackage(packageName);
                    if (intent2 != null) {
                        // NEW_TASK is needed because startActivity is called from a receiver
                        // context rather than an activity.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    }
                } else {
                    if (TextUtils.isEmpty(path) || !checkMd5(path)) {
                        Logger2.debug("DownloadUtils", "apk file does not match the expected md5");
                        return;
                    }
                    ApkInstaller.installWithMode(Registry.getContext(), FileProviderUtils.getUriForFile(Registry.getContext(), new File(path)), path, type);
                }
            } catch (Exception e) {
                Logger2.debug("DownloadUtils", "exception is" + e.getMessage());
            } finally {
                DownloadUtils.unregisterClickReceiver(context);
            }
        }
    }

    public static NotifyClickReceiver receiver;

    public static void registerClickReceiver(Context context) {
        // Unregistering first keeps a single live receiver when a download is restarted.
        IntentFilter filter = new IntentFilter("com.sunit.download.notify.click");
        unregisterClickReceiver(context);
        receiver = new NotifyClickReceiver();
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterClickReceiver(Context context) {
        // Exceptions, such as unregistering a receiver that is not registered, are dropped, so the
        // finally block in onReceive cannot fail here.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {

        }
    }

    public static boolean tryInstallDownloaded(Context context) {
        String path = DownloadPrefs.getInstance().getString("download_path", "");
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File apkFile = new File(path);
        // All of these must hold: a regular file exists, the stored download_version equals the
        // configured versionCode, and the file's MD5 equals apkMd5. Otherwise DialogManager falls
        // back to a new download.
        if (!(apkFile.exists() && apkFile.isFile() && isSameVersion() && checkMd5(path))) {
            return false;
        }
        JumpType type = getJumpType();
        ApkInstaller.installWithMode(context, FileProviderUtils.getUriForFile(context, apkFile), apkFile.getAbsolutePath(), type);
        return true;

    }


    public static boolean checkMd5(String path) {
        String md5 = UpdateUtils.getUpgradeString("apkMd5");
        String curMd5 = Md5Utils.getFileMd5(path);
        // A file whose MD5 comes back empty or null never passes. A missing configured apkMd5 also
        // fails, because equals returns false for null.
        return !TextUtils.isEmpty(curMd5) && curMd5.equals(md5);
    }

    public static boolean tryGpJump(Context context, UpdateManager.UpdateCallback callback) {
        return GpJumper.jump(context, callback);
    }

    public static boolean trySystemJump(Context context, UpdateManager.UpdateCallback callback) {
        return DeepLinkLauncher.openDeepLink(context, callback);
    }

    public static void startSystemDownload(Context context, UpdateManager.UpdateCallback callback) {
        DownloadStarter.start(context, downloadListener, callback);
        registerClickReceiver(context);
    }

    public static JumpType currentJumpType() {
        return getJumpType();
    }

    public static JumpType getJumpType() {
        return UpdateUtils.getUpdateType();
    }


    public static void installApk(String path) {
        // On the main thread the install starts immediately. From any other thread it goes through
        // the Handler as message 300.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            installNow(path);
        } else {
            postInstallPath(path);
        }
    }

    public static void installNow(String path) {
        JumpType type = getJumpType();
        ApkInstaller.installWithMode(Registry.getContext(), FileProviderUtils.getUriForFile(Registry.getContext(), new File(path)), path, type);
    }

    public static void scheduleInstall(String path) {
        installApk(path);
    }



    public static void installFromPath(String path) {
        installNow(path);
    }


    public static void hideProgressDialog() {
        dismissDialog();
    }

    public static void dismissDialog() {
        // Fetching the instance when the field is null lets a dialog that was shown elsewhere
        // still be dismissed.
        if (dialog == null) {
            dialog = UpdateDialog.getInstance();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The next download's progress goes to the dialog showing then.
        dialog = null;
    }
}
