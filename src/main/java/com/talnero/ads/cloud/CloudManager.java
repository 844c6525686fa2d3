/*
 * Holds the single config store and DataClient for cloud config, and runs syncs that fetch a
 * portal's config and write its fields into the store. init must come first: until it sets the
 * store, every sync returns false and every getter returns its default. A sync passes four gates
 * in order: initialized, no other sync running, the app_init 10 s window, and the refresh
 * interval. It then saves the response, refreshes CloudConfig's layer cache and space mappings,
 * and stamps the cache time that the next interval check reads.
 */
package com.talnero.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.util.Registry;
import com.talnero.ads.ad.ProcessUtils;
import com.talnero.common.settings.PrefStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.settings.Logger2;

import cloudsdk.core.request.DataClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CloudManager {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CloudManager instance;

    private static final String TAG = "Cloud.Manager";
    /**
     * Static flag that lets only one sync run at a time across threads; compareAndSet in
     * syncPortal claims it.
     */
    private static AtomicBoolean syncing = new AtomicBoolean(false);
    private volatile boolean initialized;
    private CloudConfig.Provider storage;
    /**
     * Wall-clock milliseconds of the last app_init sync; 0 until one happens.
     */
    private static long appInitSyncTime;
    private DataClient dataClient;

    private CloudManager() {
    }

    public static CloudManager getInstance() {
        if (instance == null) {
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    public void init(CloudConfig.Provider storage) {
        if (storage == null) {
            return;
        }
        this.storage = storage;
        dataClient = new DataClient();
        // Set after storage, so this volatile write publishes storage to readers that check
        // initialized. applyMappingSpace runs last because it reads game_ad through getters that
        // need the flag.
        initialized = true;
        CloudConfig.applyMappingSpace();
    }

    public void syncInBackground(final String portal) {
        TaskHelper.exec(new TaskHelper.NamedTask("Cloud.sync") {
            @Override
            public void execute() {
                CloudManager.this.sync(Registry.getContext(), portal);
            }
        });
    }

    public boolean sync(Context context, String portal) {
        return syncPortal(context, portal, false);
    }

    public boolean syncPortal(final Context context, final String portal, boolean isForceRefresh) {
        // Read before the gates. When no game_ad is stored yet, the refresh interval is ignored
        // and the sync always proceeds.
        boolean isLoadAdConfig = CloudConfig.hasGameAd();
        Logger2.debug(TAG, "sync portal = " + portal + "; isInit = " + initialized
                + "; isSyncing = " + syncing + "; sAppInitSyncTime = " + appInitSyncTime
                + "; isForceRefresh = " + isForceRefresh
                + "; MediationCloudConfig.hasAdConfig() = "
                + isLoadAdConfig
                + "; process = " + ProcessUtils.getProcessName(context));
        if (!initialized) {
            return false;
        }
        if (!syncing.compareAndSet(false, true)) {
            return false;
        }
        // From here on, every return must reset syncing, or no later sync can start.
        // An app_init sync stamps the time, and any other portal within the next 10 s is dropped.
        // For example, app_init at t rejects a sync at t+4 s. Before any app_init the stamp is 0,
        // so other portals pass.
        if (TextUtils.equals("app_init", portal)) {
            appInitSyncTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - appInitSyncTime < 10 * 1000) {
            syncing.set(false);
            return false;
        }
        // isForceRefresh skips only this interval check, not the earlier gates.
        if (!isForceRefresh
                && isLoadAdConfig
                && !shouldRefresh(context)) {
            syncing.set(false);
            return false;
        }

        boolean success = syncData(context, portal);
        if (success) {
            // Records in the separate "init" preference store that at least one sync succeeded.
            PrefStore store = new PrefStore(context, "init");
            store.putBoolean("cloud_init", true);
        }
        Logger2.debug(TAG, "sync finish portal = " + portal);
        syncing.set(false);
        return success;
    }

    private boolean shouldRefresh(Context context) {
        PrefStore prefs = new PrefStore(context);
        long cacheTime = prefs.getLong("cache_data_time");
        // Example: a cache stamped 40 minutes ago with an 1800 s interval gives 2,400,000 >
        // 1,800,000, so it refreshes; an exactly equal value does not.
        long cacheTimeInterval = System.currentTimeMillis() - cacheTime;
        long cacheUpdateInterval = CloudConfig.getUpdateInterval() * 1000L;

        boolean isShouldRefresh = cacheTimeInterval > cacheUpdateInterval;
        Logger2.debug(TAG, "isShouldRefresh()  -> cacheTimeInterval = " + cacheTimeInterval + " ,UpdateInterval = " + cacheUpdateInterval + ",isShouldRefresh =  " + isShouldRefresh);

        return isShouldRefresh;
    }

    private boolean syncData(Context context, String portal) {
        try {
            Logger2.debug(TAG,"#syncData portal = " + portal);
            // Any exception from the request is logged and reported as failure, so syncPortal
            // always reaches the line that resets syncing.
            JSONObject requestJson = dataClient.request(context, portal);
            if (requestJson != null && !TextUtils.isEmpty(requestJson.toString())) {
                Logger2.debug(TAG, "#syncData success and request json = " + requestJson.toString());
                saveRequestData(context, requestJson);
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger2.logException(TAG, "#syncData:", e);
            return false;
        }
    }

    private void saveRequestData(Context context, JSONObject requestJson) {
        try {
            // Missing fields are saved as empty strings, or as 0 for update_interval. An exception
            // stops the remaining steps, and earlier writes stay.
            saveConfig(context, "ad", "config_version", requestJson.optString("config_version"));
            saveConfig(context, "ad", "update_interval", String.valueOf(requestJson.optLong("update_interval")));
            saveConfig(context, "ad", "layer_config", requestJson.optString("layer_config"));
            // layer_config is stored before this call so that the rebuilt cache reads the new
            // value.
            CloudConfig.cacheLayerIds();
            saveConfig(context, "ad", "omc_app_key", requestJson.optString("omc_app_key"));
            saveConfig(context, "ad", "game_ad", requestJson.toString());
            // Stamped after the config is written; shouldRefresh measures elapsed time from this
            // value.
            new PrefStore(context).putLong("cache_data_time", System.currentTimeMillis());
            AdColonyHelper.saveAllAdColonyIds(context, requestJson);
            CloudConfig.parseUnitIdMapping(requestJson);
        } catch (Exception e) {
            Logger2.logException(TAG, "#saveRequestData:", e);
        }

    }

    public void saveConfig(Context context, String app, String key, String value) {
        // Writes made before init are dropped.
        if (initialized) {
            storage.updateConfig(context, app, key, value);
        }
    }

    public String getString(String key) {
        if (!initialized) {
            return "";
        }
        return storage.getString(Registry.getContext(), key, "");
    }

    public String getStringOrDefault(String key, String defVal) {
        if (!initialized) {
            return defVal;
        }
        return storage.getString(Registry.getContext(), key, defVal);
    }

    public long getLong(String key, long defVal) {
        if (!initialized) {
            return defVal;
        }
        return storage.getLong(Registry.getContext(), key, defVal);
    }
}
