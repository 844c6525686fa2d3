/*
 * Installs a downloaded update apk, or launches the upgraded app when it is already installed.
 * installWithMode chooses between SilentInstaller and the system package installer. A failed
 * silent install falls back to the system installer, which goes through a storage-permission check
 * that may wait for the host activity to resume. The static progressDialog is shared by
 * showProgress and dismissProgress, and install starts and finishes are reported to UpdateStats
 * with a jump type string.
 */
package app.update;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import app.update.download.JumpType;
import app.update.download.UpdateUtils;
import app.update.stats.UpdateStats;

import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.PackageUtils;
import com.talnero.commonutils.CommonUtils;
import com.talnero.install.SilentInstallCallback;
import com.talnero.install.SilentInstaller;
import com.talnero.update.openapi.UpdateManager;

import java.lang.ref.WeakReference;

public class ApkInstaller {
    public static ProgressDialog progressDialog;

    /**
     * Launches the upgraded app if it is already installed, otherwise installs the apk
     * silently or through the system installer depending on the jump type.
     * @param context application context
     * @param apkUri apk uri
     * @param fileName file name
     * @param type jump type
     */
    public static void installWithMode(Context context, Uri apkUri, String fileName, JumpType type) {
        // Returns early when openInstalledApp reports the target as installed, so no install is
        // attempted.
        if (openInstalledApp(context)) return;
        // Only SYSTEM_DOWNLOAD_SILENCE tries the silent path; every other type goes to the system
        // installer.
        if (JumpType.SYSTEM_DOWNLOAD_SILENCE == type) {
            silentInstall(context, apkUri, fileName);
        } else {
            installWithPermission(context, apkUri);
        }
    }

    public static boolean openInstalledApp(Context context) {
        String packageName = UpdateUtils.getUpgradeString("packageName");
        // Package name and version code come from the stored upgrade config; only an install state
        // of 1 counts as installed.
        boolean hasInstalled = 1 == PackageUtils.getInstallState(context, packageName, UpdateUtils.getUpgradeInt("versionCode"));
        if (hasInstalled) {
            try {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (null != intent) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // True is returned even when the package has no launch intent, so the caller still
                // skips installing.
                return true;
            } catch (Exception e) {
                // A failed launch returns false, letting installWithMode install instead.
                return false;
            }
        } else {
            return false;
        }
    }

    public static void silentInstall(final Context context, final Uri apkUri, final String fileName) {
        // The stored apkSign value is passed to SilentInstaller as the expected md5 of the file.
        String md5 = UpdateUtils.getUpgradeString("apkSign");
        // The non-cancelable dialog shows before the install starts and is dismissed in both
        // callbacks.
        showProgress(context, "Loading...");
        UpdateStats.reportSilentInstallStart(context, "4");

        SilentInstaller.install(context, fileName, md5, new SilentInstallCallback() {

            @Override
            public void onSuccess() {
                Logger2.debug("InstallUtil", "#silence install success");
                UpdateStats.reportSilentInstallResult(context, "success", "", "", "4");
                dismissProgress();
                logInstallEvent(context, "4");
            }

            @Override
            public void onFailure(int errorCode, String errorDesc) {
                Logger2.error("InstallUtil", "code:" + errorCode + ", " + errorDesc);
                UpdateStats.reportSilentInstallResult(context, "fail", String.valueOf(errorCode), errorDesc, "4");
                dismissProgress();
                // On failure the same apk goes to the system installer, which may first ask for
                // storage permission.
                requestAndInstall(context, apkUri);
            }
        });
    }

    public static void dismissProgress() {
        // The field is cleared only when the dialog was showing; a dialog that is not showing
        // stays referenced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * install apk, requesting storage permission first if needed
     * @param context application context
     * @param apkUri   apk file uri
     */
    public static void requestAndInstall(final Context context, final Uri apkUri) {
        installWithPermission(context, apkUri);
    }

    public static void installWithPermission(final Context context, final Uri apkUri) {
        try {
            // With permission the installer opens at once; otherwise it opens only after the host
            // resumes with permission granted. Exceptions from requestPermission are only logged.
            if (CommonUtils.hasStoragePermission(context)) {
                installApk(context, apkUri);
            } else {
                requestPermission(context, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        installAfterPermission(context, apkUri);
                    }
                });
            }
        } catch (Exception e) {
            Logger2.debug("InstallUtil", "#install request permission failed :" + e.getMessage());
        }
    }

    public static void installAfterPermission(Context context, Uri apkUri) {
        installApk(context, apkUri);
    }

    public static void installApk(Context context, Uri apkUri) {
        // Install start is reported before the intent is sent, so a throwing startActivity leaves
        // a start with no matching finish.
        recordStatus(context, "3");

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N the receiving installer needs an explicit URI grant to read a content
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // Finish is reported once the installer activity has been launched, not when the
            // install completes.
            logInstallEvent(context, "3");
        } catch (Exception e) {
            Logger2.debug("InstallUtil", "#install apk failed :" + e.getMessage());
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted();
    }

    /**
     * Returns without calling back if there is no host activity. Otherwise the permission is
     * checked when the host activity next resumes, and the callback fires if it was granted.
     * The request code is 0.
     */
    public static void requestPermission(Context context, PermissionCallback callback) throws Exception {
        Activity mainActivity = UpdateManager.getHostActivity();
        if (mainActivity == null) {
            Logger2.debug("InstallUtil", "#request permission failed for mainActivity is null");
            return;
        }

        final Activity host = mainActivity;
        // Registered before the request so the resume that follows the permission dialog is seen;
        // it unregisters on the host's first resume or on its destruction, so the check runs at
        // most once.
        host.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity != host) return;
                host.getApplication().unregisterActivityLifecycleCallbacks(this);
                // Permission is rechecked directly; a denied request simply ends without a
                // callback.
                if (CommonUtils.hasStoragePermission(context)) {
                    callback.onPermissionGranted();
                }
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == host) host.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });

        ActivityCompat.requestPermissions(mainActivity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 0);

    }

    public static void recordStatus(Context context, String jumpType) {
        UpdateStats.reportInstallStart(context, jumpType);
    }

    /**
     * recordStatus and reportStatus pass the jump type straight to UpdateStats as install start
     * and install finish events.
     */
    public static void reportStatus(Context context, String jumpType) {
        UpdateStats.reportInstallFinish(context, jumpType);
    }

    /**
     * record install event
     * @param context application context
     */
    public static void logInstallEvent(Context context, String type) {
        reportStatus(context, type);
    }

    public static void showProgress(Context context, String message) {
        // An earlier dialog is dismissed, but its reference stays in progressDialog if no new one
        // is created below.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        Activity topActivity = UpdateManager.getHostActivity();
        if (topActivity == null) {
            return;
        }

        if (topActivity instanceof Activity) {
            WeakReference<Activity> mActivity = new WeakReference<>(topActivity);
            if (mActivity != null && mActivity.get() != null) {
                // A dialog is only created on a live host activity; the user cannot cancel it, so
                // it stays until dismissProgress.
                if (mActivity.get() != null && !mActivity.get().isFinishing()) {
                    progressDialog = new ProgressDialog(mActivity.get());
                    progressDialog.setMessage(message);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }
}
