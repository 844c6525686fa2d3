package assistant.promote.download;

import android.content.Context;

import com.talnero.ads.download.DownloadListener;
import com.talnero.ads.entity.DownloadRecord;

/** The promoted app's download ended: its file goes to the installer; a failed one lets the next start. */
public class DownloadResultListener implements DownloadListener {
    private final String url;

    /** The download of url (the app packageName's); the file installs from the assistant's context. */
    public DownloadResultListener(String url, Context context, String packageName) {
        this.url = url;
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
