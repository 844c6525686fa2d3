package com.talnero.ads.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnero.ads.download.notify.DownloadNotifier;
import com.talnero.ads.download.service.DownloadService;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.common.util.Registry;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The ad downloader, fetching from the house-ad server stand-in's media. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Registry.setContext(app);
    }

    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the listener to hear of the event; what the download posts to the main thread waits too. */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !heard.toString().contains(event); i++) {
            Thread.sleep(20);
        }
    }

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onStart(DownloadRecord record) {
            heard.add("start " + record.getCompletedSize());
        }

        @Override
        public void onProgress(DownloadRecord record, long completed, long total) {
            heard.add("progress " + completed + "/" + total);
        }

        @Override
        public void onResult(boolean success, DownloadRecord record, int code, String detail) {
            heard.add("result " + success + " " + code);
        }
    };

    @Test
    public void aPausedDownloadGoesOnFromWhereItStoppedToTheWholeFile() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        byte[] data = new byte[256 * 1024];
        new Random(7).nextBytes(data);
        Files.write(new File(media, "big.bin").toPath(), data);
        AdServer server = AdServer.start(new File("example/ads.json"), media);
        String url = server.getAdsUrl().replace("/ads", "/media/big.bin");

        // Paused by its id as soon as the first bytes are in.
        DownloadStarter.start(app, new DownloadRequest.Builder().urls(url, null, null).listeners(listener, new DownloadListener() {
            @Override
            public void onStart(DownloadRecord record) {
            }

            @Override
            public void onProgress(DownloadRecord record, long completed, long total) {
                record.getRequest().getListeners().remove(this);
                DownloadManager2.pauseDownload(String.valueOf(DownloadManager2.getDownloadId(url)));
            }

            @Override
            public void onResult(boolean success, DownloadRecord record, int code, String detail) {
            }
        }).build());
        DownloadRecord record = DownloadManager2.getDownloadRecord(url);
        for (int i = 0; i < 200 && record.getStatus() != DownloadRecord.DownloadStatus.USER_PAUSE; i++) {
            settle(20);
        }
        long stoppedAt = record.getCompletedSize();
        assertTrue(stoppedAt + " of " + data.length, stoppedAt > 0 && stoppedAt < data.length);
        assertFalse(DownloadUtils.isDownloaded(url));

        DownloadManager2.startDownload(String.valueOf(DownloadManager2.getDownloadId(url)));
        waitFor("result");
        settle(0);
        assertEquals("start " + stoppedAt, heard.get(2));
        assertEquals("result true 206", heard.get(heard.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(DownloadUtils.getDownloadFile(url).toPath()));
        assertTrue(DownloadManager2.isDownloaded(url));
        server.stop();
    }
}
