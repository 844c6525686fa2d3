package com.talnero.ads.download;

import android.text.TextUtils;
import android.util.Pair;

import com.talnero.ads.entity.DownloadRecord.DownloadStatus;

/** What the records say of a url's download. */
public final class DownloadRecordHelper {
    private DownloadRecordHelper() {
    }

    /** The status code of the url's download (1: complete); -1 when it has none or its file is gone. */
    public static int getStatus(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Pair<DownloadStatus, String> state = DownloadManager2.getStore().getStatusAndPathByUrl(url);
        if (state == null || state.first == null) {
            return -1;
        }
        return state.first == DownloadStatus.COMPLETED && state.second == null ? -1 : state.first.toInt();
    }

    /** The file of the url's download when it is there, else null ("" for no url). */
    public static String getFilePath(String url) {
        return DownloadManager2.getStore().getFilePathByUrl(url);
    }
}
