package app.videodownload;

import android.content.Context;
import android.net.Uri;

import app.stats2.VpStats;
import com.talnero.common.settings.Logger2;
import com.talnero.install.InstallListener;

public final class InstallCallback implements InstallListener {
    public final Context context;
    public final String packageName;
    public final int type;
    public final Uri uri;

    public InstallCallback(Context context, String packageName, int type, Uri uri) {
        this.context = context;
        this.packageName = packageName;
        this.type = type;
        this.uri = uri;
    }

    @Override
    public void onSuccess() {
        Logger2.debug("InstallUtil", "#silence install success");
        VpStats.collectStvSilenceInstallResult(context, packageName, type, "success", "");
        VideoDownloadHelper.dismissLoading();
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        Logger2.error("InstallUtil", "code:" + errorCode + ", " + msg);
        VpStats.collectStvSilenceInstallResult(context, packageName, type, "fail", String.valueOf(errorCode));
        VideoDownloadHelper.dismissLoading();
        VideoDownloadHelper.installApk(context, uri, type, packageName);
    }
}
