/*
 * Turns analytics events into JSON records and uploads them one at a time. recordEvent builds the
 * JSON from caller, common and merchant parameters, queues a StatsRecord and schedules an upload
 * task. Tasks run on one background thread; each peeks at the queue head and sends it through
 * StatsUploadTask. The first task also pulls up to 50 saved records from StatsDb into the queue.
 * On success a record leaves the queue, along with its database row if it was restored; on failure
 * a new record is saved to StatsDb and a restored one is deleted.
 */
package com.talnero.paysdk.stats;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.paysdk.config.AppConfig;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.db.StatsDb;
import com.talnero.paysdk.prefs.PrefsHelper;
import com.talnero.paysdk.utils.AppQueryUtils;
import com.talnero.paysdk.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StatsManager {

    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StatsManager instance;

    /**
     * Pending records; tasks peek rather than poll, so a record stays at the head until a task
     * settles it.
     */
    private ConcurrentLinkedQueue<StatsRecord> eventQueue = new ConcurrentLinkedQueue<>();
    /**
     * Read and set only inside tasks on the single executor thread, so the database is loaded once
     * per manager.
     */
    private boolean dbLoaded = false;
    private ExecutorService uploadExecutor= Executors.newSingleThreadExecutor();

    /**
     * Each call queues exactly one task, and each task handles at most the current queue head, so
     * the number of calls decides how many records get attempted; always returns true.
     */
    private synchronized boolean uploadNext () {
        uploadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                StatsRecord record = null;
                boolean result = false;
                try {
                    if (!dbLoaded) {
                        loadFromDb();
                        dbLoaded = true;
                    }

                    record = eventQueue.peek();
                    if (record != null) {
                        Logger2.info("Stats.SPStatsManager", "start upload stats");
                        result = new StatsUploadTask().doUpload(record);
                        Logger2.info("Stats.SPStatsManager", "end upload stats. succeed=" + result);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // result becomes true only after an upload ran, so record is non-null here.
                    if (result) {
                        if (record.isFromDb()) {
                            // 从数据库载入时，当成功处理后，从数据库删除这条记
                            Logger2.info("Stats.SPStatsManager", "remove from db. id=" + record.getId());
                            StatsDb.getInstance().deleteById(record.getId());
                        }
                        removeFromQueue(record);
                    } else {
                        if (record != null) {
                            // Counts start at 0 for new and restored records, so a first failure
                            // makes this 1 and already meets the limit.
                            record.setRetryCount(record.getRetryCount() + 1);

                            if (record.getRetryCount() >= 1) {
                                // A failed live event is persisted so a later manager can reload
                                // it in its first task.
                                if (!record.isFromDb()) {
                                    Logger2.info("Stats.SPStatsManager", "stats has retried  exceed limit, but still failed. store db");
                                    StatsDb.getInstance().insert(record);
                                } else {
                                    // 数据库中载入的，重试超过了限制，也没办法，删除掉这条记录
                                    Logger2.info("Stats.SPStatsManager", "db stats has retried exceed limit, but still failed. remvoe from db");
                                    StatsDb.getInstance().deleteById(record.getId());
                                }
                                // Removed in both branches, so the next task moves on to the
                                // following record.
                                removeFromQueue(record);

                            } else {
                                Logger2.info("Stats.SPStatsManager", "stats retry. cnt=" + record.getRetryCount());
                                // Queues another task, which peeks at this same record again
                                // because it is still at the head.
                                uploadNext();
                            }
                        }
                    }

                    Logger2.info("Stats.SPStatsManager", "mEventQueue size=" + eventQueue.size());
                }
            }
        });
        return true;
    }

    /**
     * Each restored record gets its own upload task so that it will be attempted; a record whose
     * add throws is skipped and the loop continues.
     */
    private void loadFromDb() {
        List<StatsRecord> list = StatsDb.getInstance().loadRecords(50);
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            try {
                Logger2.info("Stats.SPStatsManager", "loadFromDb id=" + list.get(i).getId());
                eventQueue.add(list.get(i));

                uploadNext();

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds the common event properties, including the stored merchant parameters.
     */
    private static Map<String, Object> buildCommonParams() {
        Map<String, Object> params = AppQueryUtils.getCommonParams(Registry.getContext());

        String paramStr = PrefsHelper.getString("key_merchant_param");
        if (params.containsKey("country")) {
            String tmp = (String) params.get("country");
            params.remove("country");
            params.put("language_country", tmp);
        }

        // Merchant values overwrite common entries with the same keys; unparsable JSON leaves the
        // map without them.
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                JSONObject obj = new JSONObject(paramStr);
                params.put("merchantId", obj.optString("merchantId", ""));
                params.put("orderId", obj.optString("orderId", ""));
                params.put("countryCode", obj.optString("countryCode", ""));
                params.put("language", obj.optString("language", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;

    }


    public static StatsManager getInstance() {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {
                    instance = new StatsManager();
                }
            }
        }
        return instance;
    }

    public synchronized void onEvent(String eventName, String pveCur, Map<String, String> params) {
        onEvent(null, eventName, pveCur, params);
    }

    public synchronized void onEvent(Context context, String eventName, String pveCur, Map<String, String> params) {
        recordEvent(context, "PaySDK", eventName, pveCur, params);
    }

    /**
     * Does nothing when stats are disabled in AppConfig, and swallows any exception so a tracking
     * failure never reaches the caller; the context argument is not read here.
     */
    public synchronized void recordEvent(Context context, String activeName, String eventName, String pveCur, Map<String, String> params) {
        try {

            if (!AppConfig.getInstance().isStatsEnabled()) {
                return;
            }

            String jsonString = buildEventJson(activeName, eventName, pveCur, "track", params);

            StatsRecord r = new StatsRecord(eventName, jsonString);


            if (!ServerUrlManager.isProd()) {
                Logger2.log("Stats.SPStatsManager", r.toString(), "onEvent");
            } else {
                Logger2.info("Stats.SPStatsManager", "onEvent " + r.toString());
            }
            eventQueue.add(r);

            uploadNext();

        } catch (Exception ex) {

        }
    }

    /**
     * StatsRecord does not override equals, so this removes that exact object.
     */
    private void removeFromQueue(StatsRecord r) {
        try {
            eventQueue.remove(r);
        } catch (Exception e) {
        }
    }


    /**
     * Builds an object with event, properties, time, type, distinct_id and project; returns "" if
     * anything throws.
     */
    public static String buildEventJson(String activeName, String eventName, String pveCur, String eventType, Map<String, String> params) {
        try {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> targetMap = new HashMap<>();
            if (params != null) {
                targetMap.putAll(params);
            }
            // Common values are added after the caller's, so they win on clashing keys; pve_cur
            // and activeName then override both.
            Map<String, Object> commonParams = buildCommonParams();
            targetMap.putAll(commonParams);
            targetMap.put("pve_cur", pveCur);
            targetMap.put("activeName", activeName);
            String merchantId = PrefsHelper.getString("key_merchant_id");
            if (!TextUtils.isEmpty(merchantId)) {
                // Merchant id m1 and order id o9 give "m1_o9"; with no order id stored this
                // becomes "m1_".
                targetMap.put("mId", merchantId + "_" + PrefsHelper.getString("key_merchant_order_id"));
            }
            map.put("event", eventName);
            try {
                // If the map cannot be converted, properties is simply left out of the event.
                map.put("properties", new JSONObject(targetMap));
            } catch (Exception ignored) {
            }
            map.put("time", System.currentTimeMillis());
            map.put("type", eventType);
            map.put("distinct_id", commonParams.get("ndId"));
            map.put("project", ServerUrlManager.isProd() ? "SHAREIT_FINTECH" : "default");

            return JsonUtils.toJson(map);
        } catch (Exception ex) {

        }
        return "";
    }

}
