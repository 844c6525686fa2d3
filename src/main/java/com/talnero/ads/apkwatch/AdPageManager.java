package com.talnero.ads.apkwatch;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The ad apps the user went to install: it watches for their APKs, keeps which downloads were seen,
 * and has the one thread their install reports run on.
 */
public final class AdPageManager {
    private static final AdPageManager INSTANCE = new AdPageManager();
    private final RecordStore recordStore = new RecordStore();
    private final Executor executor = Executors.newSingleThreadExecutor();

    private AdPageManager() {
    }

    public static AdPageManager getInstance() {
        return INSTANCE;
    }

    /** Watches for the ad app's APK and records its install command; null is no app. */
    public void watch(ApkDirObserver.ApkInfo info) {
        ApkWatcherManager.getInstance().notifyAppInfo(info);
    }

    public RecordStore getRecordStore() {
        return recordStore;
    }

    public Executor getExecutor() {
        return executor;
    }

    /** The ad apps whose APK download was seen, by package and source. */
    public static final class RecordStore {
        private final Set<String> records = Collections.synchronizedSet(new HashSet<String>());

        public void record(String packageName, String sourceKey) {
            records.add(packageName + "\n" + sourceKey);
        }

        public boolean wasRecorded(String packageName, String sourceKey) {
            return records.contains(packageName + "\n" + sourceKey);
        }
    }
}
