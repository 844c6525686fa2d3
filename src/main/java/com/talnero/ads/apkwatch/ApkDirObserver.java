/*
 * Watches one directory through FileObserver events and ties .apk and split .sapk files appearing
 * there to ad app descriptions held in apkInfos. A CREATE event records the file in pendingFiles
 * and, when a registered app's download URL name matches, tells the listener a download started.
 * CLOSE_WRITE or MOVED_TO marks a file finished: a plain .apk is matched by the package name read
 * from the archive, and a .sapk is unzipped beside itself and matched through its base.apk. A
 * matched app goes to ApkHelper.onApkDownloaded, is reported, and is removed from apkInfos so it
 * is handled once; startWatching installs a default listener when none was set.
 */
package com.talnero.ads.apkwatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnero.ads.apkwatch.report.AdEvent2;
import com.talnero.ads.apkwatch.report.AdTaskScheduler;
import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.common.utils.ZipUtils;
import com.talnero.common.settings.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkDirObserver extends FileObserver {

    private static final String TAG = "e";

    private Context context;
    private String watchPath;
    /**
     * Copy-on-write so the event thread and background tasks can iterate while other calls add or
     * remove entries without a ConcurrentModificationException.
     */
    private List<ApkInfo> apkInfos = new CopyOnWriteArrayList<>();
    /**
     * Names normalized to end in .apk or .sapk, kept only to stop repeated CREATE notifications
     * for the same download.
     */
    private List<String> pendingFiles = new ArrayList<>();
    /**
     * Full path to the time in milliseconds of the last ready event that was accepted for it;
     * entries are only ever added.
     */
    private Map<String, Long> lastEventTimes = new HashMap<>();
    private ApkEventListener listener;

    ApkDirObserver(Context context, String path) {
        // All events are requested, but onEvent acts on only four kinds.
        super(path, FileObserver.ALL_EVENTS);
        this.watchPath = path;
        this.context = context;
    }

    /**
     * Anything after the last ".apk" or ".sapk" is cut off, so "game.apk.tmp" is stored as
     * "game.apk"; returns true only the first time a name is added, which is what lets onEvent
     * notify once per download.
     */
    private boolean addPendingFile(String path){
        if (TextUtils.isEmpty(path)){
            return false;
        }

        if (path.contains(".apk")) {
            String filePath = path.substring(0, path.lastIndexOf(".apk")) + ".apk";
            if (pendingFiles.contains(filePath)) {
                return false;
            }

            pendingFiles.add(filePath);
            return true;
        }

        if (path.contains(".sapk")){
            String filePath = path.substring(0, path.lastIndexOf(".sapk")) + ".sapk";
            if (pendingFiles.contains(filePath)) {
                return false;
            }

            pendingFiles.add(filePath);
            return true;
        }

        return false;
    }

    /**
     * Uses the same normalization as addPendingFile so a deleted temporary name frees the entry of
     * its final name.
     */
    private void removePendingFile(String path){
        if (path.contains(".apk")) {
            String filePath = path.substring(0, path.lastIndexOf(".apk")) + ".apk";
            pendingFiles.remove(filePath);
        }
        if (path.contains(".sapk")){
            String filePath = path.substring(0, path.lastIndexOf(".sapk")) + ".sapk";
            pendingFiles.remove(filePath);
        }
    }

    /**
     * Entries with an empty package name are dropped, and a package already present is not
     * replaced, so the first registration of a package wins; malformed JSON leaves packageName
     * null and is dropped here too.
     */
    void addAppInfoFromJson(String json){
        ApkInfo appInfo = new ApkInfo(json);

        if (TextUtils.isEmpty(appInfo.packageName)){
            return;
        }

        boolean exists = false;
        for (ApkInfo info : apkInfos) {
            if (info.packageName.equals(appInfo.packageName)){
                exists = true;
                break;
            }
        }

        if (!exists){
            apkInfos.add(appInfo);
        }
    }

    /**
     * Same de-duplication by package name as addAppInfoFromJson; a null info is ignored.
     */
    void addAppInfo(ApkInfo info){
        if (info == null || TextUtils.isEmpty(info.packageName)){
            return;
        }

        boolean exists = false;
        for (ApkInfo ele : apkInfos) {
            if (ele.packageName.equals(info.packageName)){
                exists = true;
                break;
            }
        }

        if (!exists){
            apkInfos.add(info);
        }
    }

    private void removeAppInfo(ApkInfo info){
        apkInfos.remove(info);
    }

    /**
     * Matches by name rather than content, because at CREATE time the file is still empty: for a
     * URL ending in "/files/game_v2.apk" the key is "game_v2", which "game_v2.apk.tmp" contains.
     * Any exception, such as when the last "/" follows the extension, is printed and the result is
     * null.
     */
    private ApkInfo findAppInfo(String filePath){
        try {
            for (ApkInfo appInfo : apkInfos) {
                if (TextUtils.isEmpty(appInfo.downloadUrl)) {
                    continue;
                }

                String downloadUrl = appInfo.downloadUrl;

                if (downloadUrl.contains(".apk")) {
                    String relativePath = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
                            downloadUrl.lastIndexOf(".apk"));
                    if (filePath.contains(relativePath)) {
                        return appInfo;
                    }
                } else if (downloadUrl.contains(".sapk")) {
                    String relativePath = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
                            downloadUrl.lastIndexOf(".sapk"));
                    if (filePath.contains(relativePath)) {
                        return appInfo;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    // Unpacks the .sapk next to it and matches its base.apk against the known apps
    private void processSplitApk(String path){
        // The unzip and archive parsing run in execute; callback does the reporting and does
        // nothing when no registered app was found.
        TaskHelper.exec(new TaskHelper.CancellableTask() {

            AdEvent2 event = null;
            String name = "";
            boolean flag = false;
            ApkInfo apkInfo = null;

            @Override
            public void execute() throws Exception {
                DiskCacheFile dir = DiskCacheFile.fromPath(watchPath);
                // path is already the full path built by onFileReady, so this child is the .sapk
                // file itself.
                DiskCacheFile files = DiskCacheFile.createChild(dir, "" + getFileName(path));

                // The extraction target is a sibling directory named after the .sapk without its
                // extension, spaces turned into underscores: "My Game.sapk" unpacks into
                // "My_Game".
                String sapk = sanitizeName(path, getSapkBaseName(path));
                DiskCacheFile apks = DiskCacheFile.createChild(dir, "" + sapk);

                apkInfo = extractBaseInfo(files, apks);

                // With no match nothing is reported and the app stays registered.
                if (apkInfo == null){
                    return;
                }

                // The event is built from the extracted directory, not from the .sapk file.
                event = AdTaskScheduler.createEvent(apks);
                if (event != null){
                    event.put("portal", apkInfo.portal);
                    event.put("url", apkInfo.downloadUrl);
                }
            }

            @Override
            public void callback(Exception e) {
                if (apkInfo == null){
                    return;
                }

                ApkHelper.onApkDownloaded(apkInfo);
                AdTaskScheduler.reportEvent(event, name, flag);
                // Removing the app keeps a later event for the same package from being matched and
                // reported again.
                removeAppInfo(apkInfo);
            }
        });
    }

    /**
     * Only the entry named base.apk is parsed to find the package; split APKs are never read.
     */
    private ApkInfo extractBaseInfo(DiskCacheFile files, DiskCacheFile apks){
        String dstFile = apks.getAbsolutePath();

        Pair<Boolean, String> retPair = ZipUtils.unzip(files.getAbsolutePath(), dstFile);

        // A failed unzip is logged with the message returned by ZipUtils, and the split APK is
        // treated as unmatched.
        if (!retPair.first) {
            Logger2.debug(TAG, "extract zip file error:" + retPair.second);
            return null;
        }

        ApkInfo apkInfo = null;
        for (DiskCacheFile subFile : apks.listFiles()) {
            if (!subFile.getName().startsWith("split")) {
                if (subFile.getName().equals("base.apk")) {
                    apkInfo = findAppInfoByApkPath(subFile.getAbsolutePath());
                }
            }
        }
        return apkInfo;
    }

    /**
     * Spaces become underscores only for .apk and .sapk paths; any other name comes back
     * unchanged.
     */
    private static String sanitizeName(String path, String fileName){
        if (path.endsWith(".apk")){
            return fileName.replaceAll(" ", "_");
        } else if (path.endsWith(".sapk")){
            return fileName.replaceAll(" ", "_");
        }
        return fileName;
    }

    /**
     * "/a/b/My Game.sapk" gives "My Game"; a path without ".sapk" makes substring throw and yields
     * "".
     */
    private String getSapkBaseName(String path){
        try {
            if (!TextUtils.isEmpty(path)) {
                return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".sapk"));
            }
        } catch (Exception ignored){
        }
        return "";
    }

    private String getFileName(String path){
        try {
            if (!TextUtils.isEmpty(path)) {
                return path.substring(path.lastIndexOf("/") + 1);
            }
        } catch (Exception ignored){
        }
        return "";
    }

    /**
     * Reads the package name from the archive with PackageManager.getPackageArchiveInfo; null when
     * there is no context, the archive cannot be parsed, or the package is not registered here.
     */
    private ApkInfo findAppInfoByApkPath(String path) {
        if (context == null){
            return null;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm
                .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        if (info == null){
            return null;
        }

        String packageName = info.packageName;
        for (ApkInfo apkInfo : apkInfos) {
            if (apkInfo.packageName.equals(packageName)){
                return apkInfo;
            }
        }
        return null;
    }

    public void setListener(ApkEventListener listener) {
        this.listener = listener;
    }

    /**
     * After clearing, a later startWatching installs the default listener again.
     */
    public void clearListener(){
        if (this.listener != null){
            this.listener = null;
        }
    }

    @Override
    public void onEvent(int event, @Nullable String filePath) {
        // FileObserver passes filePath relative to the watched directory; event values other than
        // these four exact ones are ignored.
        switch (event){
            // CREATE arrives before any content is written, so only the name can be matched here.
            case FileObserver.CREATE:{
                Logger2.debug(TAG, "CREATE" + filePath);
                if (addPendingFile(filePath)) {
                    notifyApkCreated(filePath);
                }
                break;
            }
            case FileObserver.DELETE:{
                Logger2.debug(TAG, "DELETE" + filePath);

                //delete file
                removePendingFile(filePath);
                // Deletions are passed on for every file, whatever its extension.
                notifyApkDeleted(filePath);
                break;
            }
            case FileObserver.CLOSE_WRITE:{
                Logger2.debug(TAG, "CLOSE_WRITE" + filePath);
                // A file closed after writing or renamed into place counts as complete; the full
                // path is built because later steps open the file.
                onFileReady(watchPath + "/" + filePath);
                break;
            }
            case FileObserver.MOVED_TO:{
                Logger2.debug(TAG, "MOVED_TO" + filePath);
                onFileReady(watchPath + "/" + filePath);
                break;
            }
            default:

        }
    }

    /**
     * Needs a listener and a URL-name match in findAppInfo; unmatched files produce no
     * notification.
     */
    private void notifyApkCreated(String path){
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (!path.contains(".apk") && !path.contains(".sapk")){
            return;
        }

        if (listener != null) {

            ApkInfo appInfo = findAppInfo(path);
            if (appInfo == null) {
                return;
            }

            listener.onApkCreated(appInfo, path);
        }
    }

    private void notifyApkDeleted(String path){
        if (listener != null){
            listener.onApkDeleted(path);
        }
    }

    /**
     * Example of the throttle: CLOSE_WRITE at 0 ms and MOVED_TO at 1200 ms for one path process
     * the file once; another event at 6000 ms is processed again, since the stored time moves only
     * when an event is accepted.
     */
    private void onFileReady(String path){
        if (path.endsWith(".apk") || path.endsWith(".sapk")){
            // Ignore repeated events for the same file within 5 seconds
            if (lastEventTimes.containsKey(path) && lastEventTimes.get(path) != null) {
                long lastTime = lastEventTimes.get(path);
                long current = System.currentTimeMillis();
                if (current - lastTime < 5000) {
                    return;
                }
            }

            lastEventTimes.put(path, System.currentTimeMillis());
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (!path.endsWith(".apk") && !path.endsWith(".sapk")){
            return;
        }

        if (path.endsWith(".sapk")){
            processSplitApk(path);
        } else {
            // A plain APK is matched by the package name inside the archive, so a file that cannot
            // be parsed yet stays unmatched.
            ApkInfo appInfo = findAppInfoByApkPath(path);
            if (appInfo == null) {
                return;
            }

            // ApkHelper is told before the listener check, so this happens even without a
            // listener.
            ApkHelper.onApkDownloaded(appInfo);

            if (listener != null) {
                if (appInfo == null) {
                    return;
                }

                listener.onApkCompleted(appInfo, path);
                // Without a listener the app is not removed and can match again later.
                removeAppInfo(appInfo);
            }
        }
    }

    /**
     * Runs in the background; the event is built from the APK file, the portal is passed as the
     * report name with flag false, and any exception is printed and swallowed.
     */
    private void reportDownloadedApk(@NonNull final ApkInfo appInfo, final String path) {
        final String portal = appInfo.portal;

        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                try {
                    DiskCacheFile files = DiskCacheFile.fromPath(path);

                    AdEvent2 event = AdTaskScheduler.createEvent(files);
                    event.put("portal", portal);
                    event.put("url", appInfo.downloadUrl);
                    AdTaskScheduler.reportEvent(event, portal, false);

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void startWatching() {
        super.startWatching();
        // The default listener is added only when none was set, so one given to setListener before
        // starting is kept.
        createDefaultListener();
    }

    private void createDefaultListener(){
        if (listener != null){
            return;
        }

        // onApkCreated starts ApkHelper's download tracking and onApkCompleted reports the
        // finished APK; deletions are ignored.
        listener = new ApkEventListener() {
            @Override
            public void onApkCreated(ApkInfo apkInfo, String fileName) {
                ApkHelper.onApkDownloadStarted(context, apkInfo);
            }

            @Override
            public void onApkDeleted(String filePath) {

            }

            @Override
            public void onApkCompleted(ApkInfo apkInfo, String filePath) {
                reportDownloadedApk(apkInfo, filePath);
            }
        };
    }

    /**
     * onApkCreated gets the matched app and the relative name, onApkDeleted every deleted relative
     * name, and onApkCompleted the full path of plain .apk files only, since split APKs are
     * reported inside processSplitApk.
     */
    public interface ApkEventListener {

        void onApkCreated(ApkInfo apkInfo, String filePath);

        void onApkDeleted(String filePath);

        void onApkCompleted(ApkInfo apkInfo, String filePath);
    }

    /**
     * equals is not overridden, so removal from apkInfos goes by object identity.
     */
    public static class ApkInfo {

        public String gpUrl;
        public int actionType;
        public String cpiParam;
        public String versionName;
        public int versionCode;
        public int minVersionCode;
        public String[] trackUrls;
        public boolean autoStart;
        public String portal;
        public String packageName;
        public String downloadUrl;
        public String appName;
        public long fileSize;
        public String splitNames;
        public String placementId;
        public String sourceType;

        public String title;
        public String description;
        public String category;
        public String iconUrl;
        public String developer;
        public String sha1;
        public String md5;


        public ApkInfo(){

        }

        /**
         * Missing or mistyped int and long fields become -1, strings "", booleans false; if the
         * JSON itself cannot be parsed, the fields keep their Java defaults, with null strings.
         */
        public ApkInfo(String json){
            try {
                JSONObject jsonObject = new JSONObject(json);
                this.gpUrl = getStringOrEmpty(jsonObject, "gpUrl");
                this.actionType = getIntOrDefault(jsonObject, "actionType");
                this.cpiParam = getStringOrEmpty(jsonObject, "cpiparam");
                this.versionName = getStringOrEmpty(jsonObject, "versionName");
                this.versionCode = getIntOrDefault(jsonObject, "versionCode");
                this.minVersionCode = getIntOrDefault(jsonObject, "minVersionCode");

                // trackUrls arrives as one comma-separated string; an empty or missing value gives
                // a zero-length array, never null.
                String tracks = getStringOrEmpty(jsonObject, "trackUrls");
                if (!TextUtils.isEmpty(tracks)) {
                    this.trackUrls = tracks.split(",");
                } else {
                    this.trackUrls = new String[0];
                }

                this.autoStart = getBooleanOrFalse(jsonObject, "autoStart");
                this.portal = getStringOrEmpty(jsonObject, "portal");
                this.packageName = getStringOrEmpty(jsonObject, "pkgname");
                this.downloadUrl = getStringOrEmpty(jsonObject, "downloadurl");
                this.appName = getStringOrEmpty(jsonObject, "name");
                this.fileSize = getLongOrDefault(jsonObject, "filesize");
                this.splitNames = getStringOrEmpty(jsonObject, "splitnames");
                this.placementId = getStringOrEmpty(jsonObject, "placementid");
                this.sourceType = getStringOrEmpty(jsonObject, "sourcetype");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        private String getStringOrEmpty(JSONObject jsonObject, String key){
            try {
                return jsonObject.has(key) ? jsonObject.getString(key) : "";
            } catch (Exception e){
                return "";
            }
        }

        private long getLongOrDefault(JSONObject jsonObject, String key){
            try {
                return jsonObject.has(key) ? jsonObject.getLong(key) : -1;
            } catch (Exception e){
                return -1;
            }
        }

        private int getIntOrDefault(JSONObject jsonObject, String key){
            try {
                return jsonObject.has(key) ? jsonObject.getInt(key) : -1;
            } catch (Exception e){
                return -1;
            }
        }

        private boolean getBooleanOrFalse(JSONObject jsonObject, String key){
            try {
                return (jsonObject.has(key) && jsonObject.getBoolean(key));
            } catch (Exception e){
                return false;
            }
        }
    }
}
