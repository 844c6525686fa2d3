package com.talnero.cloudconfig;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.store.CloudConfigStore;
import com.talnero.cloudconfig.store.PortalCache;
import com.talnero.cloudconfig.store.ValueMap;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.TaskHelper;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The cloud config of the registered portals. init reads back what the store kept, then pulls each
 * enabled portal from the config server; CloudWorker pulls again every PULL_INTERVAL. A pull keeps
 * a portal's new values only when its version changed, and tells that portal's listener. Values of
 * all portals are read by key; a portal later in the list wins a shared key.
 */
public class CloudConfigManager {
    private static final String TAG = "CloudConfigManager";
    private static final long PULL_INTERVAL = TimeUnit.HOURS.toMillis(1);
    private static final String WORK_NAME = "cloud_config_pull";
    private static final CloudConfigManager INSTANCE = new CloudConfigManager();

    private List<PortalConfig> portals = Collections.emptyList();
    private CloudConfigStore store;
    private PortalCache cache = new PortalCache();
    private volatile ValueMap values = new ValueMap();
    private final CloudListenerRegistry listeners = new CloudListenerRegistry();

    public static CloudConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(final Application app, List<PortalConfig> portalConfigs) {
        synchronized (this) {
            portals = portalConfigs;
            store = new CloudConfigStore(app, portalConfigs);
            Pair<PortalCache, ValueMap> kept = store.loadAll();
            cache = kept.first;
            values = kept.second;
        }
        TaskHelper.exec(new TaskHelper.NamedTask("ccf.init") {
            @Override
            public void execute() {
                if (!WorkTimer.isDue(app, CloudWorker.CLOUD_WORK_TIME_KEY, PULL_INTERVAL)) {
                    return;
                }
                boolean pulled = true;
                for (PortalConfig pc : portals) {
                    if (pc.getLevel() == PortalConfig.STATUS_ENABLED) {
                        pulled &= pull(app, pc.getName());
                    }
                }
                if (pulled) {
                    WorkTimer.recordRun(app, CloudWorker.CLOUD_WORK_TIME_KEY);
                }
            }
        });
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(CloudWorker.class, PULL_INTERVAL, TimeUnit.MILLISECONDS)
                .setInitialDelay(PULL_INTERVAL, TimeUnit.MILLISECONDS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putString("portal", "background").build())
                .build();
        workManager(app).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, work);
    }

    /** The app's WorkManager, started here with the default configuration where the app has not. */
    private static WorkManager workManager(Context context) {
        try {
            return WorkManager.getInstance(context);
        } catch (IllegalStateException notStarted) {
            WorkManager.initialize(context, new Configuration.Builder().build());
            return WorkManager.getInstance(context);
        }
    }

    public void registerListener(String portal, CloudConfigListener listener) {
        listeners.register(portal, listener);
    }

    /**
     * Fetches the config. A registered portal's name keeps only that portal; any other name (the
     * worker's "background" or "self") keeps every enabled portal the server sent. False when the
     * fetch failed; the kept values then stay as they were.
     */
    public boolean pull(Context context, String portal) {
        PortalConfig named = find(portal);
        JSONObject reply;
        try {
            reply = new CloudConfigFetcher().fetchConfigs(context, portal, named == null ? PortalConfig.STATUS_UNKNOWN : named.getLevel());
        } catch (Exception e) {
            Logger2.warn(TAG, "pull " + portal + " failed: " + e);
            return false;
        }
        if (reply == null) {
            return false;
        }
        JSONObject data = reply.optJSONObject("data");
        for (PortalConfig pc : portals) {
            JSONObject got = data == null ? null : data.optJSONObject(pc.getName());
            if (got == null || pc.getLevel() != PortalConfig.STATUS_ENABLED || (named != null && named != pc)) {
                continue;
            }
            String version = got.optString("version");
            if (!version.equals(cache.getVersion(pc.getName()))) {
                save(pc.getName(), toMap(got.optJSONObject("configs")), version, got.optInt("status", PortalConfig.STATUS_ENABLED));
            }
        }
        return true;
    }

    private PortalConfig find(String portal) {
        for (PortalConfig pc : portals) {
            if (pc.getName().equals(portal)) {
                return pc;
            }
        }
        return null;
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.opt(key));
            }
        }
        return map;
    }

    private void save(String portal, Map<String, Object> configs, String version, int status) {
        Map<String, Object> saved;
        synchronized (this) {
            store.save(portal, configs, version, status);
            cache.replaceEntry(portal, version, configs.keySet());
            values = store.loadValues();
            saved = store.getConfigMap(portal);
        }
        Logger2.d(TAG, "portal " + portal + " now at version " + version);
        listeners.notifyListeners(portal, saved);
    }

    /** Sets one key of a portal here, as if the server had sent it; the portal's listener hears of it. */
    public void updateConfig(Context context, String portal, String key, String value) {
        if (store == null) {
            return;
        }
        Map<String, Object> configs = store.getConfigMap(portal);
        configs.put(key, value);
        save(portal, configs, cache.getVersion(portal), statusOf(portal));
    }

    private int statusOf(String portal) {
        try {
            return Integer.parseInt(store.getPortalVersionValue(portal));
        } catch (NumberFormatException e) {
            return PortalConfig.STATUS_UNKNOWN;
        }
    }

    /** Registered as enabled, and not disabled by the server. */
    public boolean isEnabled(String portal) {
        PortalConfig pc = find(portal);
        return pc != null && pc.getLevel() == PortalConfig.STATUS_ENABLED && statusOf(portal) != PortalConfig.STATUS_DISABLED;
    }

    public Map<String, Object> getConfigMap(String portal) {
        return store == null ? new HashMap<String, Object>() : store.getConfigMap(portal);
    }

    public boolean hasConfig(String key) {
        return values.containsKey(key);
    }

    public String getString(String key, String defValue) {
        Object value = values.get(key);
        return value == null ? defValue : value.toString();
    }

    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            return Long.parseLong(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, "").trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        return "false".equalsIgnoreCase(value) ? false : defValue;
    }
}
