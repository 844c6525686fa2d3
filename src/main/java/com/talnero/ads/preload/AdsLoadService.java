/*
 * Starts background preloading of ad asset files. preloadAds packs the ad, creative and placement
 * ids and a URL list into a JSON string extra on an action intent, then enqueues it as job work
 * for this service. When the job runs, onHandleIntent unpacks the JSON and enqueues one AssetTask
 * per URL on the service's AssetPreloadQueue. Results from that queue reach the PreloadCallback
 * last passed to preloadAds. The task listener lets a task skip its work when its cache file
 * already exists, and isAvailable reports whether the queue can take new work.
 */
package com.talnero.ads.preload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talnero.ads.common.tasks.Task;
import com.talnero.ads.common.tasks.TaskListener;
import com.talnero.common.settings.Preconditions2;
import com.talnero.ads.download.BaseJobService;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.net.transmit.TransmitException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsLoadService extends BaseJobService {

    public static final String EXTRA_DOWNLOAD_ADS_ITEMS = "extra_download_ads_items";
    /**
     * One queue per service instance; onCreate wires both listeners into it before any intent is
     * handled.
     */
    private AssetPreloadQueue assetQueue = new AssetPreloadQueue();
    /**
     * Shared by all instances: preloadAds overwrites it, and each request hands it to the queue.
     */
    private static PreloadCallback callback;

    /**
     * Any exception while building the payload or enqueuing, such as a null URL list, is swallowed
     * and nothing reaches the callback. The callback is stored just before enqueuing, so a later
     * call replaces it for every task handled afterward.
     */
    public static void preloadAds(Context context, List<String> urls, String adId, String creativeId,
                                  String placementId, PreloadCallback cb) {
        try {
            Intent downloadCmd = new Intent();
            downloadCmd.setAction("exampleapp.action.ads.asset.download");
            // Setting the package makes the intent resolve only within this app.
            downloadCmd.setPackage(context.getPackageName());

            JSONObject extraInfo = new JSONObject();
            extraInfo.put("adId", adId);
            extraInfo.put("creativeId", creativeId);
            extraInfo.put("placementId", placementId);
            JSONArray array = new JSONArray();
            for (String url : urls) {
                array.put(url);
            }
            extraInfo.put("urls", array);
            downloadCmd.putExtra(EXTRA_DOWNLOAD_ADS_ITEMS, extraInfo.toString());
            callback = cb;
            BaseJobService.enqueueWork(context, AdsLoadService.class, 1006, downloadCmd, false);
        } catch (Exception e) {
            // do nothing
        }
    }

    private TaskListener taskListener = new TaskListener() {

        @Override
        public boolean onError(Task task, Exception e) {
            Preconditions2.checkArgument(e instanceof TransmitException);
            return false;
        }

        @Override
        public void onCompleted(Task task, int progress) {
            Logger2.debug("AD.AdsLoadService", "onCompleted task " + task.toString());
        }

        @Override
        public boolean onPrepare(Task task) {
            Logger2.debug("AD.AdsLoadService", "onPrepare task " + task.toString());
            // Returns false when the URL's cache file already exists, true otherwise.
            return !((AssetTask)task).getCacheFile().exists();
        }

        @Override
        public void onProgress(Task task, long completeSize, long totalSize) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        assetQueue.setTaskListener(taskListener);
        // callback may still be null here if preloadAds has not run yet; onHandleIntent sets it
        // again for each request.
        assetQueue.setListener(callback);
    }

    @Override
    protected long getTimeout() {
        return 5 * 60 * 1000;
    }

    @Override
    protected void onHandleIntent(@NonNull Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The action is matched case-insensitively, and other actions are ignored. A JSON error
        // partway through the URL array keeps the tasks already enqueued and drops the rest.
        if ("exampleapp.action.ads.asset.download".equalsIgnoreCase(action)) {
            assetQueue.setListener(callback);
            try {
                String extraInfo = intent.getStringExtra(EXTRA_DOWNLOAD_ADS_ITEMS);
                JSONObject object = new JSONObject(extraInfo);
                String adId = object.getString("adId");
                String creativeId = object.getString("creativeId");
                String placementId = object.getString("placementId");
                JSONArray array = object.getJSONArray("urls");
                for (int i = 0; i < array.length(); i++) {
                    String url = array.getString(i);
                    AssetTask task = new AssetTask(url, adId, creativeId, placementId);
                    assetQueue.enqueue(task);
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    @Override
    protected boolean isAvailable() {
        // Below API 26 this always reports false; otherwise it defers to canEnqueue, called here
        // with an empty URL.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return assetQueue.canEnqueue("");
        }
        return false;
    }
}
