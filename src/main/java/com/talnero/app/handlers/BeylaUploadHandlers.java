/*
 * Throttles analytics uploads and runs them one at a time. The broadcast handler requires some
 * network connection and three hours since the stored last-upload time before it starts the
 * default service with the upload handler type. The service handler then dispatches collector data
 * synchronously. A static atomic flag keeps concurrent service runs from overlapping.
 */
package com.talnero.app.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.talnero.analytics.Stats;
import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.app.DefaultService;
import com.talnero.app.IBroadcastHandler;
import com.talnero.app.IServiceHandler;
import com.talnero.beyla.store.BeylaUploadSettings;
import com.talnero.common.settings.Logger2;
import com.talnero.net.NetworkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BeylaUploadHandlers {

    private static final String TAG = "BeylaHandler";

    public static class UploadBroadcastHandler implements IBroadcastHandler {

        public static void init() {
            // nothing
        }

        /**
         * 3 * 60 * 60 * 1000 = 10,800,000 ms, or three hours.
         */
        private static final long UPLOAD_DURATION = 3 * 60 * 60 * 1000L;


        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<Boolean, Boolean> connectState = NetworkUtils.getConnectionState(context);
            if (!connectState.first && !connectState.second) {//网络不可用
                return;
            }
            //做一层时间判断，避免频繁上传
            long currentTime = System.currentTimeMillis();
            // For example, a last upload at 10:00 and now 12:00 gives 2 hours, which is below the
            // limit, so nothing starts; abs also blocks a stored time less than three hours ahead.
            if (Math.abs(currentTime - BeylaUploadSettings.getLastUploadTime()) < UPLOAD_DURATION) {
                Logger2.log(TAG, "can not use beyla in default time!");
                return;
            }
            DefaultService.start(context, DefaultService.HandlerType.BeylaUpload);
            // Recorded once the service start is requested, whether or not anything is later
            // dispatched.
            BeylaUploadSettings.setLastUploadTime(currentTime);
        }
    }

    public static class UploadSyncHandler implements IServiceHandler {

        private static final AtomicBoolean sRunning = new AtomicBoolean(false);

        private void doWork(Context context, String dataType) {
            Logger2.log(TAG, "begin beyla work!");
            // When nothing is dispatched, the method returns at once and skips the pause.
            if (!Stats.syncDispatch(context, BeylaCollector.class, dataType)) {
                Logger2.log(TAG, "do not need dispatch!");
                return;
            }
            try {
                Thread.sleep(30 * 1000L);
            } catch (InterruptedException e) {
                //ignored
            }
        }

        @Override
        public int onStartCommand(Context context, Intent intent, String tag) {
            // Only the caller that flips false to true proceeds; overlapping calls return 0
            // immediately.
            if (!sRunning.compareAndSet(false, true)) {
                return 0;
            }
            try {
                doWork(context, tag);
            } catch (Throwable ignored) {
            }
            // Because every Throwable is caught above, the flag is always cleared, even after a
            // failed run.
            sRunning.set(false);
            return 0;
        }
    }
}
