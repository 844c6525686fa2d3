package app.videodownload;

import app.stats2.VpStats;
import com.talnero.ads.download.DownloadRecordHelper;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;

public final class DownloadListener implements com.talnero.ads.download.DownloadListener {

    @Override
    public void onStart(DownloadRecord record) {
        Logger2.debug("InnerDownloadUtil", "onDownloadStart");
        InnerDownloadUtil.reportStart(record.getSourceUrl(), record.getFilePath());
    }

    @Override
    public void onProgress(DownloadRecord record, long cur, long all) {
        Logger2.debug("InnerDownloadUtil", "onDownloadProgress, completed:" + cur + ",total:" + all);
    }

    @Override
    public void onResult(boolean success, DownloadRecord record, int code, String error) {
        if (success) {
            onDownloadComplete(record.getSourceUrl());
        } else {
            onDownloadFailed(record.getSourceUrl(), error);
        }
    }

    private void onDownloadComplete(String url) {
        String resolvedPath = DownloadRecordHelper.getFilePath(url);
        Logger2.debug("InnerDownloadUtil", "onDownloadComplete, path is :" + resolvedPath);
        InnerDownloadUtil.scheduleInstall(resolvedPath, false);
    }

    private void onDownloadFailed(String url, String error) {
        Logger2.debug("InnerDownloadUtil", "onDownloadFailed");
        InnerDownloadUtil.downloading.set(false);
        VpStats.collectStvDownloadError(Registry.getContext(), InnerDownloadUtil.videoData, error);
    }
}
