package com.talnero.ads.download;

import android.content.Context;

import com.talnero.ads.download.service.DownloadService;
import com.talnero.common.settings.Logger2;

/** Where a download starts. */
public final class DownloadStarter {
    private DownloadStarter() {
    }

    /**
     * Downloads the request's url to the SDK's folder (DownloadUtils.getDownloadFile) in the
     * background, or goes on with its paused download. With showNotification the download runs in
     * DownloadService, which shows its progress and result.
     */
    public static void start(Context context, DownloadRequest request) {
        String id = request == null ? null : DownloadManager2.register(request);
        if (id == null) {
            Logger2.warn("DownloadStarter", "nothing to download");
            return;
        }
        if (request.isShowNotification()) {
            context.startService(DownloadService.getStartIntent(context, id));
        } else {
            DownloadManager2.startDownload(id);
        }
    }
}
