package app.videodownload;

import app.stats2.VpStats;
import com.talnero.ads.download.DownloadCallbacks;
import com.talnero.ads.download.DownloadManager2;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;

public final class DownloadListener implements DownloadCallbacks.Listener {

    @Override
    public void onDownloadStart(String url, String path) {
        Logger2.debug("InnerDownloadUtil", "onDownloadStart");
        InnerDownloadUtil.reportStart(url, path);
    }

    @Override
    public void onDownloadProgress(String url, String path, long all, long cur) {
        Logger2.debug("InnerDownloadUtil", "onDownloadProgress, completed:" + cur + ",total:" + all);
    }

    @Override
    public void onDownloadComplete(String url, String path) {
        String resolvedPath = DownloadManager2.getFilePath(path);
        Logger2.debug("InnerDownloadUtil", "onDownloadComplete, path is :" + resolvedPath);
        InnerDownloadUtil.scheduleInstall(resolvedPath, false);
    }

    @Override
    public void onDownloadFailed(String url, String error) {
        Logger2.debug("InnerDownloadUtil", "onDownloadFailed");
        InnerDownloadUtil.downloading.set(false);
        VpStats.collectStvDownloadError(Registry.getContext(), InnerDownloadUtil.videoData, error);
    }
}
