/*
 * Bootstraps the update module from the content-provider creation hook and keeps static activity
 * state for it. onCreate runs initModules, which stores the application context in Registry, reads
 * the fallback flag from manifest metadata, initialises UpdateUtils, registers lifecycle
 * callbacks, wires stats to BeylaEventUtil in the main process and reports a pending install
 * record. The lifecycle callbacks add every created activity to a synchronized list so
 * finishAllActivities can close them. They also keep a weak reference to the main activity, whose
 * first appearance triggers UpdateManager.autoCheck. The main activity name comes from a manifest
 * metadata key or, failing that, the launcher activity, and is cached once found.
 */
package com.talnero.update.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.openapi.BeylaEventUtil;

import app.download3.DownloadPrefs;
import app.update.download.DownloadUtils;
import app.update.download.UpdateUtils;
import app.update.stats.StatsHelper;
import app.update.stats.UpdateStats;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is not a provider actually; its onCreate initializes the module.
 */
public class UpdateZygoteProvider extends ContentProvider {
    public static final String TAG = "UpdateZygoteProvider";
    public static final String MAIN_ACTIVITY_KEY = "com.sunit.mainActivity";
    /**
     * Held weakly so a destroyed main activity can be collected; stays null until the first
     * setCurrentActivity call with a non-null activity.
     */
    public static WeakReference<Activity> currentActivity;
    /**
     * Cache for getMainActivityName; while it is empty or null, each lookup queries the package
     * manager again.
     */
    public static String mainActivityName = "";
    /**
     * Filled by the onActivityCreated callback and drained by onActivityDestroyed or
     * finishAllActivities.
     */
    public static List<Activity> activities = Collections.synchronizedList(new LinkedList<Activity>());

    /**
     * Cleared on the first non-null setCurrentActivity call, so the automatic check is triggered
     * from here only once per process unless the field is reset.
     */
    public static boolean firstActivityPending = true;

    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        // A null argument, sent when the main activity stops, clears the referent but keeps the
        // reference object, so getCurrentActivity then returns null until the activity resumes.
        if (activity == null) {
            currentActivity.clear();
        } else {
            currentActivity = new WeakReference<>(activity);
            // The flag is cleared before autoCheck runs; UpdateManager still skips the check if
            // fallback was set from metadata.
            if (firstActivityPending) {
                firstActivityPending = false;
                UpdateManager.autoCheck(activity);
            }
        }
    }

    public static void initStats(@NonNull Context context) {
        // Stats are wired only in the process whose name equals the package name; other processes
        // of the app skip StatsHelper entirely.
        if (!isMainProcess(context)) {
            Log.w(TAG, "#initAdStats !isMainProcess");
            return;
        }

        // Each listener method logs the event id and map, then forwards to the BeylaEventUtil
        // method of the same kind; the map must be non-null because it is logged with toString.
        StatsHelper.init(new StatsEventListener() {
            @Override
            public void onEvent(Context context, String s, HashMap<String, String> hashMap) {
                Logger2.debug(TAG, "#onEvent eventId = " + s + " infoMap = " + hashMap.toString());
                BeylaEventUtil.onEventWithFlurry(context, s, hashMap);
            }

            @Override
            public void onSpecialEvent(Context context, String s, HashMap<String, String> hashMap, Class<?> aClass) {
                Logger2.debug(TAG, "#onSpecialEvent eventId = " + s + " infoMap = " + hashMap.toString());
                BeylaEventUtil.onSpecialEventWithFlurry(context, s, hashMap, aClass);
            }

            @Override
            public void onRandomEvent(Context context, String s, HashMap<String, String> hashMap) {
                Logger2.debug(TAG, "#onRandomEvent eventId = " + s + " infoMap = " + hashMap.toString());
                BeylaEventUtil.onRandomEventWithFlurry(context, s, hashMap);
            }

            @Override
            public void onHighRandomEvent(Context context, String s, HashMap<String, String> hashMap) {
                Logger2.debug(TAG, "#onHighRandomEvent eventId = " + s + " infoMap = " + hashMap.toString());
                BeylaEventUtil.onHighRandomEventWithFlurry(context, s, hashMap);
            }
        });
    }

    public static void finishAllActivities() {
        if (activities == null) {
            return;
        }
        // Each tracked activity gets finish(), then the list is emptied at once rather than
        // waiting for onActivityDestroyed, whose later untrack call then finds nothing.
        for (Activity item : activities) {
            item.finish();
        }
        activities.clear();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void applyFallbackMeta(Context context) {
        // Runs only when the application context is an Application, the same guard used for
        // lifecycle registration.
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        final String packageName = context.getPackageName();
        // If the package lookup throws, the flag keeps its previous value.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // Missing metadata or a missing key yields false, so fallback stays off unless the
            // manifest sets the key to true.
            boolean needFallback = appInfo.metaData != null && appInfo.metaData.getBoolean(UpdateManager.FALLBACK_META_KEY);

            UpdateManager.setNeedFallback(needFallback);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static void removeActivity(Activity activity) {
        // An activity that is not tracked is ignored; otherwise its first equal entry is removed.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public static void registerLifecycleCallbacks(Context context) {
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        Application application = (Application) context.getApplicationContext();
        // Each callback below compares the activity class name with lookupMainActivityName, which
        // resolves the name on every call until the cache holds a value.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //find main activity to update currentActivity; every activity is tracked so it can be finished
                if (activity.getClass().getName().equals(UpdateZygoteProvider.lookupMainActivityName(activity))) {
                    // Created activities are tracked whether or not they are the main one; only
                    // the main one becomes current.
                    UpdateZygoteProvider.updateCurrentActivity(activity);
                }

                UpdateZygoteProvider.trackActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming the main activity restores it as current after a stop cleared it.
                if (activity.getClass().getName().equals(UpdateZygoteProvider.lookupMainActivityName(activity))) {
                    UpdateZygoteProvider.updateCurrentActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the main activity's stop clears the current activity; other activities
                // stopping leave it unchanged.
                if (activity.getClass().getName().equals(UpdateZygoteProvider.lookupMainActivityName(activity))) {
                    UpdateZygoteProvider.updateCurrentActivity(null);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Every destroyed activity leaves the tracked list; only the main one also
                // unregisters the download click receiver.
                UpdateZygoteProvider.untrackActivity(activity);

                if (activity.getClass().getName().equals(UpdateZygoteProvider.lookupMainActivityName(activity))) {
                    DownloadUtils.unregisterClickReceiver(activity);
                }
            }
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public static String getMainActivityName(@NonNull Context context) {
        if (!TextUtils.isEmpty(mainActivityName)) {
            return mainActivityName;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest metadata under MAIN_ACTIVITY_KEY takes priority; absent metadata sets the
            // cache to null, which TextUtils.isEmpty treats as empty, so the launcher lookup
            // follows.
            mainActivityName = appInfo.metaData == null ? null : appInfo.metaData.getString(MAIN_ACTIVITY_KEY);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (TextUtils.isEmpty(mainActivityName)) {
            // The fallback is the first activity that resolves the package's launch intent; if
            // neither source yields a name, the result stays null or empty and the next call
            // retries.
            final PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            List<ResolveInfo> resolveInfos = launchIntent == null ? null : pm.queryIntentActivities(launchIntent, 0);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                mainActivityName = resolveInfos.get(0).activityInfo.name;
            }
        }

        // A null result makes every equals check in the lifecycle callbacks false, so no activity
        // is treated as the main one.
        return mainActivityName;
    }

    public static void updateCurrentActivity(Activity activity) {
        UpdateZygoteProvider.setCurrentActivity(activity);
    }

    public static void trackActivity(Activity activity) {
        UpdateZygoteProvider.addActivity(activity);
    }

    public static boolean isMainProcess(@NonNull Context context) {
        android.app.ActivityManager am = ((android.app.ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        // The current pid is looked up among the running app processes, and its process name is
        // compared with the package name; a pid that is not found leaves the name empty, so the
        // result is false.
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        String myProcessName = "";
        for (android.app.ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                myProcessName = info.processName;
            }
        }
        return mainProcessName.equals(myProcessName);
    }

    public static String lookupMainActivityName(Context context) {
        return getMainActivityName(context);
    }

    public static void untrackActivity(Activity activity) {
        UpdateZygoteProvider.removeActivity(activity);
    }

    @Override
    public boolean onCreate() {
        // Initialisation happens in onCreate because the platform creates providers before the
        // application runs its own onCreate.
        initModules(getContext());
        return false;
    }

    /**
     * All data methods are inert: nothing is stored, so queries and type lookups return null and
     * writes report zero rows.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Order matters: applyFallbackMeta runs before UpdateUtils.init and the lifecycle
     * registration, so the fallback flag is already set when the first main activity triggers
     * autoCheck.
     */
    private void initModules(Context context) {
        // The provider starts before the app and the SDK: the SDK's shared context is its own.
        Registry.setContext(context.getApplicationContext());
        applyFallbackMeta(context);
        UpdateUtils.init(context);
        registerLifecycleCallbacks(context);
        initStats(context);
        reportInstallStats(context);
    }

    private void reportInstallStats(Context context) {
        // The pending install record is a JSON string kept in DownloadPrefs under
        // install_statistics; an empty value means nothing is pending.
        String messages = DownloadPrefs.getInstance().getString("install_statistics", "");
        if (TextUtils.isEmpty(messages)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(messages);
            String appId = jsonObject.optString("jumpType");
            String oldVersionName = jsonObject.optString("oldVersionName");
            String newVersionName = jsonObject.optString("versionName");
            int oldVersionCode = jsonObject.optInt("oldVersionCode");
            int newVersionCode = jsonObject.optInt("versionCode");

            String currentVersionName = AppInfoUtils.getVersionName(context);
            int currentVersionCode = AppInfoUtils.getVersionCode(context);
            // The install source is reported only when the running version name and code both
            // match the recorded target; for example, a record with versionCode 42 and an equal
            // name on an app now at 42 reports oldVersionName, oldVersionCode and jumpType.
            if (currentVersionName.equals(newVersionName) && currentVersionCode == newVersionCode) {
                UpdateStats.reportInstallSource(context, oldVersionName, oldVersionCode, appId);
            }
            // The record is cleared whether or not it matched, so each stored record is reported
            // at most once; invalid JSON skips the clear and leaves the record for the next start.
            DownloadPrefs.getInstance().putString("install_statistics", "");

        } catch (JSONException ignored) {
        }
    }
}
