/*
 * Schedules batched ad prefetches and resource caching, each gated by a PreloadConfig interval,
 * and removes cached placements, ads and cids that the config lists as abandoned. Every tunable
 * (intervals, batch size, ad count, offline delay, id lists) is read from the JSON string stored
 * under "ad_advance_info", with a hard-coded default when that string is empty, unparsable or
 * lacks the key. preloadAdvance caches resources, requests backload ads, schedules the offline
 * request and re-requests the saved backload ids. preloadCptAfterConfigUpdate forces the backload
 * and offline requests, throttled by the shared lastPreloadTime. Every ad request goes through
 * preloadAndSaveAdshonorAds, which splits the ids into batches, runs them one after another on a
 * background task, reports each outcome and saves the returned ad ids through AdshonorStore.
 */
package com.talnero.ads.sharemob;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.util.Registry;
import com.talnero.ads.ad.AdAppUtils;
import com.talnero.ads.ad.AdItemUtils;
import com.talnero.ads.common.preload.PreloadConfig;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.store.AdConfigStore;
import com.talnero.ads.sharemob.adshonor.AdEventTracker;
import com.talnero.ads.sharemob.adshonor.AdvanceCacheManager;
import com.talnero.ads.sharemob.provider.AdIdProvider;
import com.talnero.ads.sharemob.download.AdshonorReporter;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdshonorRequestCallback;
import com.talnero.ads.sharemob.data.AdvanceSource;
import com.talnero.ads.sharemob.data.LoadType;
import com.talnero.ads.sharemob.data.AdshonorRequest.AdshonorRequestBuilder;
import com.talnero.ads.sharemob.store.AdshonorStore;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.launcher.AdLaunchHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the only in-memory state shared between calls is lastPreloadTime.
 */
public class AdPreloader {

    /**
     * Wall-clock millis of the last backload request, written both here in
     * preloadCptAfterConfigUpdate and in preloadBackloadAds; 0 means no request yet in this
     * process, which lets the first config-update preload through unthrottled.
     */
    private static long lastPreloadTime = 0;

    /**
     * The placementId doubles as the portal for the PreloadConfig lookups; only the value
     * "PushWakeup" changes anything there, by selecting the push success intervals.
     */
    public static void preloadAdvance(final String placementId) {
        Logger2.debug("AD.Advance", "preloadAdsHonorAdvanceAds");
        preloadResources(false);
        // success is true whenever the CPT interval was due, even if AdIdProvider returned no ids,
        // and only then is the offline task delayed by offline_delay (default 5000 ms).
        boolean success = preloadBackloadAds(placementId,false);
        // Offline ads are requested after a delay when backload ads were just requested
        TaskHelper.exec(new TaskHelper.CancellableTask() {
            @Override
            public void execute() throws Exception {
                // preloadOfflineAds still applies its own interval check, so this task may end
                // without requesting anything.
                preloadOfflineAds(placementId,false);
            }

            @Override
            public void callback(Exception e) {
            }
        }, success ? getOfflineDelay() : 0);
        // Uses the separate AD_ADVANCE interval (succ_delta and fail_delta) and requests the ids
        // from the config's "ids" array with the backload load type.
        preloadSavedBackload(false);
    }

    /**
     * Starts one background task per item returned by AdEventTracker, each caching that item's
     * resources; immediate skips the interval check.
     */
    public static void preloadResources(boolean immediate) {

        PreloadConfig preloadConfig = getResourceConfig(Registry.getContext());
        if (preloadConfig.isDue() || immediate) {
            List<AdItem> adItems = AdEventTracker.getInstance().getPreloadItems();
            AdItemUtils.validate(adItems);
            if (adItems != null && !adItems.isEmpty()) {
                for (final AdItem adItem : adItems) {
                    TaskHelper.exec(new TaskHelper.NamedTask("AD.Resource") {
                        @Override
                        public void execute() {
                            AdAppUtils.cacheResource(adItem);
                        }
                    });
                }
            }
            // Records true only when at least one item was queued; a null or empty list records
            // false.
            preloadConfig.setPreloaded(adItems != null && !adItems.isEmpty());
        }
    }

    /**
     * Bypasses both PreloadConfig checks under the portal "ConfigUpdate", but runs at most once
     * per config_update_interval (default 60000 ms).
     */
    public static void preloadCptAfterConfigUpdate() {
        Logger2.debug("AD.Advance", "preloadCptAdsAfterConfigUpdate");
        // With the 60000 ms default, a call 30000 ms after the last backload request is skipped
        // and one 60000 ms after proceeds; Math.abs also counts a clock set back by that much as
        // elapsed.
        if (lastPreloadTime == 0 || Math.abs(System.currentTimeMillis() - lastPreloadTime) >= getConfigUpdateInterval()) {
            lastPreloadTime = System.currentTimeMillis();
            preloadBackloadAds("ConfigUpdate", true);
            preloadOfflineAds("ConfigUpdate", true);
        } else {
            Logger2.debug("AD.Advance", "config update preload is too frequently");
        }
    }

    /**
     * Runs on a background task; removes placements, then ads, then cids named in the abandon_*
     * lists. An exception at any step ends the task silently, so the later removals are skipped.
     */
    public static void removeAbandonedAds() {
        TaskHelper.exec(new TaskHelper.CancellableTask() {
            @Override
            public void execute() throws Exception {
                try {
                    List<String> placementIdList = getAbandonedPlacementIds();
                    for (String placementId : placementIdList) {
                        AdvanceCacheManager.getInstance().removePlacement(placementId);
                    }
                    List<String> adIdList = getAbandonedAdIds();
                    for (String adId : adIdList) {
                        AdvanceCacheManager.getInstance().removeAd(adId);
                    }
                    // AdEventTracker receives the same abandoned ad id list after the cache
                    // removals.
                    AdEventTracker.getInstance().removeAbandoned(adIdList);
                    List<String> cidList = getAbandonedCids();
                    for (String cid : cidList) {
                        AdvanceCacheManager.getInstance().removeCid(cid);
                    }
                } catch (Exception e) {
                    //ignore
                }
            }

            @Override
            public void callback(Exception e) {

            }
        });
    }

    /**
     * Returns true whenever the AD_ADVANCE_CPT interval is due or immediate is set, whether or not
     * any id was requested.
     */
    private static boolean preloadBackloadAds(String portal, boolean immediate) {
        PreloadConfig preloadConfig = getCptConfig(Registry.getContext(), portal);
        if (preloadConfig.isDue() || immediate) {
            List<String> adIds = AdIdProvider.getBackloadIds();
            // Stamped before requesting, so a due preloadAdvance call also postpones the next
            // config-update preload by config_update_interval.
            lastPreloadTime = System.currentTimeMillis();
            preloadAndSaveAdshonorAds(adIds, LoadType.BACKLOAD.getValue());
            // Set as soon as the batches are queued; the request outcome arrives later on the
            // background task and does not change this flag.
            preloadConfig.setPreloaded(true);
            return true;
        }
        return false;
    }

    /**
     * Mirrors preloadBackloadAds on the AD_ADVANCE_CPT_OFFLINE interval with offline ids and the
     * offline load type, but leaves lastPreloadTime untouched.
     */
    private static boolean preloadOfflineAds(String portal, boolean immediate) {
        PreloadConfig preloadConfig = getCptOfflineConfig(Registry.getContext(), portal);
        if (preloadConfig.isDue() || immediate) {
            List<String> adIds = AdIdProvider.getOfflineIds();
            preloadAndSaveAdshonorAds(adIds, LoadType.OFFLINE_LOAD.getValue());
            preloadConfig.setPreloaded(true);
            return true;
        }
        return false;
    }

    /**
     * The ids come from the config's "ids" array rather than from AdIdProvider.
     */
    private static void preloadSavedBackload(boolean immediate) {
        PreloadConfig preloadConfig = getAdvanceConfig(Registry.getContext());
        if (preloadConfig.isDue() || immediate) {
            List<String> adIds = getPreloadIds();
            preloadAndSaveAdshonorAds(adIds, LoadType.BACKLOAD.getValue());
            preloadConfig.setPreloaded(true);
        }
    }

    /**
     * No empty-string check is needed here: an empty string fails to parse and the catch returns
     * the same 60000 ms default.
     */
    private static long getConfigUpdateInterval() {
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            return jo.optLong("config_update_interval", 60 * 1000L); //默认配置更新拉取广告的时间间隔
        } catch (Exception e) {
            return 60 * 1000L;
        }
    }

    /**
     * The key is "lgc_" plus the numeric load type, default 2; a configured 0 or negative value
     * makes every id its own batch, because size() >= batchSize holds after each add.
     */
    private static int getBatchSize(int loadType) {
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            return jo.optInt("lgc_" + loadType, 2);
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Never returns null; an empty, unparsable or key-less config gives an empty list, and a parse
     * error partway keeps the ids already read.
     */
    private static List<String> getPreloadIds() {
        List<String> ids = new ArrayList<>();
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return ids;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("ids")) {
                JSONArray jsonArray = jo.getJSONArray("ids");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return ids;
    }

    /**
     * Same parsing as getPreloadIds, applied to the abandon_placementIds array.
     */
    private static List<String> getAbandonedPlacementIds() {
        List<String> ids = new ArrayList<>();
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return ids;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("abandon_placementIds")) {
                JSONArray jsonArray = jo.getJSONArray("abandon_placementIds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return ids;
    }

    /**
     * Same parsing as getPreloadIds, applied to the abandon_cids array.
     */
    private static List<String> getAbandonedCids() {
        List<String> ids = new ArrayList<>();
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return ids;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("abandon_cids")) {
                JSONArray jsonArray = jo.getJSONArray("abandon_cids");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return ids;
    }

    /**
     * Same parsing as getPreloadIds, applied to the abandon_adIds array.
     */
    private static List<String> getAbandonedAdIds() {
        List<String> ids = new ArrayList<>();
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return ids;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("abandon_adIds")) {
                JSONArray jsonArray = jo.getJSONArray("abandon_adIds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return ids;
    }

    private static int getAdCount(int loadType) {
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 3;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            // The per-type key ad_count_<loadType> takes precedence over the general ad_count; a
            // non-integer per-type value makes getInt throw, so the result is 3 rather than
            // ad_count.
            if (jo.has("ad_count_" + loadType)) {
                return jo.getInt("ad_count_" + loadType);
            }
            return jo.optInt("ad_count", 3);
        } catch (Exception e) {
            // ignore
            return 3;
        }
    }

    /**
     * Milliseconds; 5000 when the config is empty, unparsable or has no offline_delay.
     */
    private static long getOfflineDelay() {
        String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 5 * 1000L;
        }
        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            return jo.optLong("offline_delay", 5 * 1000L);
        } catch (Exception e) {
            // ignore
            return 5 * 1000L;
        }
    }

    /**
     * A null or empty id list returns before anything is recorded or scheduled.
     */
    private static void preloadAndSaveAdshonorAds(List<String> adIds, final int loadType) {
        if (adIds == null || adIds.isEmpty()) {
            return;
        }
        // Records the total id count up front, before batching and before any request is made.
        AdshonorStore.recordPreload(Registry.getContext(), adIds.size());
        Logger2.debug("AD.Advance", "preloadAndSaveAdshonorAd adids size : " + adIds.size() + " loadType : " + loadType);

        int batchSize = getBatchSize(loadType);

        final List<List<String>> adIdBatchList = new ArrayList<>();
        List<String> adIdTempList = new ArrayList<>();

        // With batchSize 2 and ids [a, b, c, d, e], the full batches are [a, b] and [c, d]; each
        // one is copied before clear() so the stored batches don't share the reused temp list.
        for (String adId : adIds) {
            adIdTempList.add(adId);
            if (adIdTempList.size() >= batchSize) {
                adIdBatchList.add(new ArrayList<>(adIdTempList));
                adIdTempList.clear();
            }
        }

        // The remainder [e] from that example becomes a last, shorter batch.
        if (!adIdTempList.isEmpty()) {
            adIdBatchList.add(new ArrayList<>(adIdTempList));
        }

        // All batches run one after another inside this single background task; the batch list is
        // fully built before the task is queued.
        TaskHelper.exec(new TaskHelper.NamedTask("Ads.preloadAndSaveAdshonorAd") {
            @Override
            public void execute() {
                for (List<String> adIds : adIdBatchList) {
                    Logger2.debug("AD.Advance", "preloadAndSaveAdshonorAd start, adids size : " + adIds.size() + ":" + adIds.toString());
                    try {
                        long start = System.currentTimeMillis();
                        // Builds the report key by appending an underscore after each id, giving
                        // "a_b_" for [a, b]; successful saves use the Arrays.toString form "[a,
                        // b]" instead.
                        StringBuffer stringBuffer = new StringBuffer();
                        for (String id : adIds) {
                            stringBuffer.append(id);
                            stringBuffer.append("_");
                        }
                        // Ad count and app key and secret are read again for each batch; the
                        // failure callbacks report elapsed time since start, while onSuccess does
                        // nothing because the returned string is handled below.
                        String result = (new AdshonorRequestBuilder(Registry.getContext(), adIds))
                                .setLoadType(loadType)
                                .setCount(getAdCount(loadType))
                                .setSessionId(AdLaunchHandler.getSessionId())
                                .setParams(AdConfig.getAppKey(), AdConfig.getAppSecret())
                                .build().execute(new AdshonorRequestCallback() {
                                    @Override
                                    public void onSuccess(String adInfo) {

                                    }

                                    @Override
                                    public void onRequestFailed(String adInfo) {
                                        int code = AdErrorCodes.REQUEST_FAILED.getCode();
                                        String message = AdErrorCodes.REQUEST_FAILED.getMessage();
                                        reportLoadFailure(code, message, stringBuffer.toString(), System.currentTimeMillis() - start, loadType);
                                    }

                                    @Override
                                    public void onNoAd(String adInfo) {
                                        int code = AdErrorCodes.NO_AD.getCode();
                                        String message = AdErrorCodes.NO_AD.getMessage();
                                        reportLoadFailure(code, message, stringBuffer.toString(), System.currentTimeMillis() - start, loadType);
                                    }

                                    @Override
                                    public void onLoadError(String adInfo) {
                                        int code = AdErrorCodes.LOAD_FAILED.getCode();
                                        String message = AdErrorCodes.LOAD_FAILED.getMessage();
                                        reportLoadFailure(code, message, stringBuffer.toString(), System.currentTimeMillis() - start, loadType);
                                    }
                                });
                        // An empty response skips both result reporting and saving for this batch.
                        if (TextUtils.isEmpty(result)) {
                            continue;
                        }

                        // A fresh random id links this batch's result report to the ad ids that
                        // parseAdIds extracts with the same id.
                        String requestId = UUID.randomUUID().toString();
                        JSONObject resultJsonObject = new JSONObject(result);
                        reportLoadResult(requestId, resultJsonObject, stringBuffer.toString(), System.currentTimeMillis() - start, loadType);
                        List<String> resultAdIds = AdshonorReporter.parseAdIds(resultJsonObject, AdvanceSource.ADVANCE, requestId);
                        // save
                        AdshonorStore.saveResult(Registry.getContext(), Arrays.toString(adIds.toArray()), resultAdIds);
                    } catch (Exception e) {
                        // Any exception in the batch, such as a malformed JSON response, saves a
                        // null result under the underscore-joined key (not the Arrays.toString key
                        // used on success), and the loop continues with the next batch.
                        StringBuffer stringBuffer = new StringBuffer();
                        for (String id : adIds) {
                            stringBuffer.append(id);
                            stringBuffer.append("_");
                        }
                        // save
                        AdshonorStore.saveResult(Registry.getContext(), stringBuffer.toString(), null);
                    }
                    Logger2.debug("AD.Advance", "preloadAndSaveAdshonorAd end, adids size : " + adIds.size() + ":" + adIds.toString());
                }
            }
        });

    }

    /**
     * Uses succ_delta (default 8 h) and fail_delta (default 6 h).
     */
    private static PreloadConfig getAdvanceConfig(Context context) {
        return PreloadConfig.create(context, "AD_ADVANCE", getSuccessDelta(context), getFailDelta(context));
    }

    /**
     * Portal "PushWakeup" swaps in succ_cptpush_delta for the success interval; the failure
     * interval is fail_cpt_delta for every portal, and both success defaults are 15 minutes.
     */
    private static PreloadConfig getCptConfig(Context context, String portal) {
        long succDelta = getSuccCptDelta(context);
        if (portal != null && portal.equals("PushWakeup")) {
            succDelta = getSuccCptPushDelta(context);
        }

        return PreloadConfig.create(context, "AD_ADVANCE_CPT", succDelta, getFailCptDelta(context));
    }

    /**
     * Both success defaults are 10 minutes, so push only differs when configured; shares
     * fail_cpt_delta with getCptConfig.
     */
    private static PreloadConfig getCptOfflineConfig(Context context, String portal) {
        long succDelta = getSuccCptOfflineDelta(context);
        if (portal != null && portal.equals("PushWakeup")) {
            succDelta = getSuccCptOfflinePushDelta(context);
        }

        return PreloadConfig.create(context, "AD_ADVANCE_CPT_OFFLINE", succDelta, getFailCptDelta(context));
    }

    private static PreloadConfig getResourceConfig(Context context) {
        // The failure interval is half the success interval, so the 300000 ms default gives 150000
        // ms; getSuccResDelta reads and parses the config twice here.
        return PreloadConfig.create(context, "AD_ADVANCE_RES", getSuccResDelta(context), getSuccResDelta(context) / 2);
    }

    /**
     * The interval getters share one pattern: a present key returns its long value, while an empty
     * config, a parse error, a missing key or a non-numeric value (getLong throws) returns the
     * default; here 28800000 ms (8 h).
     */
    private static long getSuccessDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return (long) 8 * 60 * 60 * 1000;//8小时
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("succ_delta")) {
                return jo.getLong("succ_delta");
            }
        } catch (Exception e) {
        }
        return (long) 8 * 60 * 60 * 1000;
    }

    /**
     * fail_delta, default 21600000 ms (6 h).
     */
    private static long getFailDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return (long) 6 * 60 * 60 * 1000;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("fail_delta")) {
                return jo.getLong("fail_delta");
            }
        } catch (Exception e) {
        }
        return (long) 6 * 60 * 60 * 1000;
    }

    /**
     * succ_cptoffline_delta, default 600000 ms (10 min).
     */
    private static long getSuccCptOfflineDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 10 * 60 * 1000L;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("succ_cptoffline_delta")) {
                return jo.getLong("succ_cptoffline_delta");
            }
        } catch (Exception e) {
        }
        return 10 * 60 * 1000L;
    }

    /**
     * succ_cptofflinepush_delta, with the same 600000 ms default as the non-push offline value.
     */
    private static long getSuccCptOfflinePushDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 10 * 60 * 1000L;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("succ_cptofflinepush_delta")) {
                return jo.getLong("succ_cptofflinepush_delta");
            }
        } catch (Exception e) {
        }
        return 10 * 60 * 1000L;
    }

    /**
     * succ_cpt_delta, default 900000 ms (15 min).
     */
    private static long getSuccCptDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 15 * 60 * 1000L;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("succ_cpt_delta")) {
                return jo.getLong("succ_cpt_delta");
            }
        } catch (Exception e) {
        }
        return 15 * 60 * 1000L;
    }


    /**
     * succ_cptpush_delta, with the same 900000 ms default as succ_cpt_delta.
     */
    private static long getSuccCptPushDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 15 * 60 * 1000L;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("succ_cptpush_delta")) {
                return jo.getLong("succ_cptpush_delta");
            }
        } catch (Exception e) {
        }
        return 15 * 60 * 1000L;
    }

    /**
     * fail_cpt_delta, default 300000 ms (5 min); used as the failure interval by both the CPT and
     * the CPT offline configs.
     */
    private static long getFailCptDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 5 * 60 * 1000L;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("fail_cpt_delta")) {
                return jo.getLong("fail_cpt_delta");
            }
        } catch (Exception e) {
        }
        return 5 * 60 * 1000L;
    }

    /**
     * succ_res_delta, default 300000 ms; getResourceConfig also halves it into the resource
     * failure interval.
     */
    private static long getSuccResDelta(Context context) {
        String adAdvanceInfo = AdConfigStore.getString(context, "ad_advance_info");
        if (TextUtils.isEmpty(adAdvanceInfo)) {
            return 5 * 60 * 1000L;
        }

        try {
            JSONObject jo = new JSONObject(adAdvanceInfo);
            if (jo.has("succ_res_delta")) {
                return jo.getLong("succ_res_delta");
            }
        } catch (Exception e) {
        }
        return 5 * 60 * 1000L;
    }

    /**
     * Every result report from this class carries the source tag "advance".
     */
    private static void reportLoadResult(String requestId, JSONObject result, String requestAdIds, long loadTime, int loadType) {
        AdshonorReporter.reportResult(requestId, result, requestAdIds, loadTime, loadType, "advance");
    }

    /**
     * Failure reports carry the same "advance" tag and the underscore-joined id string.
     */
    private static void reportLoadFailure(int code, String message, String requestAdIds, long loadTime, int loadType) {
        AdshonorReporter.reportFailure(code, message, requestAdIds, loadTime, loadType, "advance");
    }

    /**
     * 获取优先级广告
     */
    public static List<String> getPriorityAdIds(String placementId) {
        // A per-placement array wins over the global one: for placementId "home" the key
        // priority_adids_home is checked before priority_adids.
        List<String> adIds = new ArrayList<>();
        try {
            String adAdvanceInfo = AdConfigStore.getString(Registry.getContext(), "ad_advance_info");
            if (TextUtils.isEmpty(adAdvanceInfo)) {
                return adIds;
            }
            JSONObject jsonObject = new JSONObject(adAdvanceInfo);
            // If the per-placement key exists but is not an array, optJSONArray gives null and the
            // global list is used instead.
            if (jsonObject.has("priority_adids_" + placementId)) {
                JSONArray jsonArray = jsonObject.optJSONArray("priority_adids_" + placementId);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        adIds.add(jsonArray.getString(i));
                    }
                    return adIds;
                }
            }
            // When neither key holds an array the list stays empty; an exception partway returns
            // the ids gathered so far.
            JSONArray jsonArray = jsonObject.optJSONArray("priority_adids");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    adIds.add(jsonArray.getString(i));
                }
                return adIds;
            }
        } catch (Exception e) {
            //ignore;
        }
        return adIds;
    }
}
