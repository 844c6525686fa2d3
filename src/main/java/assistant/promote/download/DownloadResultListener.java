package assistant.promote.download;

import android.content.Context;

import com.talnero.ads.download.DownloadListener;
import com.talnero.ads.entity.DownloadRecord;

/** The promoted app's download ended: its file goes to the installer; a failed one lets the next start. */
public class DownloadResultListener implements DownloadListener {
    private final String url;
    private final Context context;
    private final String packageName;

    public DownloadResultListener(String url, Context context, String packageName) {
        this.url = url;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void onStart(DownloadRecord record) {
    }

    @Override
    public void onResult(boolean success, DownloadRecord record, int code, String detail) {
        if (success) {
            InnerDownloadUtil.onDownloadComplete(record.getFilePath(), false);
        } else if (url.equals(InnerDownloadUtil.downloadUrl)) {
            InnerDownloadUtil.requesting.set(false);
        }
    }
}
