package assistant.promote.download;

import com.talnero.ads.download.DownloadListener;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.common.settings.Logger2;

/** Logs how far the promoted app's download (InnerDownloadUtil's) has come. */
public class DownloadProgressListener implements DownloadListener {
    private static final String TAG = "InnerDownloadUtil";

    @Override
    public void onStart(DownloadRecord record) {
        Logger2.info(TAG, "download of " + InnerDownloadUtil.taskName + " starts at " + record.getCompletedSize());
    }

    @Override
    public void onProgress(DownloadRecord record, long completed, long total) {
        Logger2.debug(TAG, InnerDownloadUtil.taskName + ": " + completed + "/" + total);
    }

    @Override
    public void onResult(boolean success, DownloadRecord record, int code, String detail) {
        Logger2.info(TAG, "download of " + InnerDownloadUtil.taskName + " ended: " + success + " " + code + " " + detail);
    }
}
