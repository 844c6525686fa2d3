/*
 * Singleton that creates the directory observers and fans registered ad app descriptions out to
 * them. scanDownloadDirs finds the most recently modified of ApkHelper.downloadDirs under external
 * storage in the background, then watches "/Download" plus that directory if it differs, recording
 * both in ApkHelper.watchedDirs. notifyAppInfo and notifyAppInfoJson reach only observers that
 * already exist, so scanDownloadDirs must have finished first for files to be matched.
 */
package com.talnero.ads.apkwatch;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApkWatcherManager {

    /**
     * Copy-on-write so notify calls can iterate while the scan callback adds observers.
     */
    private List<ApkDirObserver> watchers = new CopyOnWriteArrayList<>();

    private ApkWatcherManager(){

    }

    /**
     * The holder class creates the instance on first call, with thread-safe initialization
     * guaranteed by class loading.
     */
    public static ApkWatcherManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void scanDownloadDirs() {
        TaskHelper.exec(new TaskHelper.CancellableTask() {
            String path = "";

            @Override
            public void execute() throws Exception {

                // Pick the most recently modified download directory that exists
                File downloadDir = null;
                for (String dir : ApkHelper.downloadDirs) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + dir);
                    if (file.exists()) {
                        // With equal modification times the earlier directory in the list is kept.
                        if (downloadDir == null || file.lastModified() > downloadDir.lastModified()) {
                            downloadDir = file;
                        }
                    }
                }

                path = downloadDir.getAbsolutePath();
            }

            @Override
            public void callback(Exception e) {
                String defaultPath = Environment.getExternalStorageDirectory().getPath() + "/Download";
                ApkDirObserver defaultObserver = new ApkDirObserver(Registry.getContext(), defaultPath);
                defaultObserver.startWatching();
                watchers.add(defaultObserver);

                // A chosen directory equal to the default is not watched twice.
                if (!TextUtils.isEmpty(path) && !defaultPath.equals(path)) {
                    ApkDirObserver otherObserver = new ApkDirObserver(Registry.getContext(), path);
                    otherObserver.startWatching();
                    watchers.add(otherObserver);
                    ApkHelper.watchedDirs = new Pair<>(defaultPath, path);
                } else {
                    ApkHelper.watchedDirs = new Pair<>(defaultPath, "");
                }

            }
        });
    }

    public void notifyAppInfo(ApkDirObserver.ApkInfo appInfo){
        for (ApkDirObserver observer : watchers) {
            observer.addAppInfo(appInfo);
        }
        ApkHelper.registerApkInfo(Registry.getContext(), appInfo);
    }

    public void notifyAppInfoJson(String appInfoJson){
        for (ApkDirObserver observer : watchers) {
            observer.addAppInfoFromJson(appInfoJson);
        }

        // Each observer parses the JSON on its own, so each holds a separate ApkInfo, and
        // ApkHelper receives yet another.
        ApkDirObserver.ApkInfo apkInfo = new ApkDirObserver.ApkInfo(appInfoJson);
        ApkHelper.registerApkInfo(Registry.getContext(), apkInfo);
    }

    private static class SingletonHolder {
        private static final ApkWatcherManager INSTANCE = new ApkWatcherManager();
    }
}
