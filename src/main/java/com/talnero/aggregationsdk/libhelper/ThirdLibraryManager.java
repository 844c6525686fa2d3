/*
 * Initializes the optional third-party libraries listed in ThirdLibInitializeEnum, at most once
 * per process. Entries whose required classes fail to load are marked unsupported and counted down
 * at once. Supported entries have their helper's static init(Application) invoked reflectively
 * inside a TaskHelper task. A latch sized to the entry count lets init wait a bounded time for
 * those tasks, and the stored Application is what getMetaData later reads from.
 */
package com.talnero.aggregationsdk.libhelper;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.TaskHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThirdLibraryManager {

    private static final String TAG = "ThirdLibraryManager";
    private static Application application;
    private static AtomicBoolean hasInit = new AtomicBoolean(false);

    public static void init(Application context) {
        // Only the first caller passes compareAndSet; later or concurrent calls return at once,
        // even while the first is still running.
        if (!hasInit.compareAndSet(false, true)) {
            return;
        }
        application = context;
        // Holds one count per entry, released either by the unsupported branch or by the task
        // callback. With four entries, one of them unsupported, three callbacks must finish before
        // the latch opens.
        CountDownLatch countDownLatch = new CountDownLatch(ThirdLibInitializeEnum.values().length);
        boolean hasNecessaryClazz;
        for (ThirdLibInitializeEnum initializeEnum : ThirdLibInitializeEnum.values()) {
            hasNecessaryClazz = hasClazz(initializeEnum.necessaryClazzNames);
            initializeEnum.setInitializeBaseInfo(hasNecessaryClazz);
            if (!hasNecessaryClazz) {
                Logger2.error(TAG, String.format("%s is Not Support ,isNecessaryClazzExit = %s", initializeEnum.tag, hasNecessaryClazz));
                initializeEnum.isSupport = false;
                countDownLatch.countDown();
                continue;
            }

            Logger2.info(TAG, initializeEnum.tag + " is initializing");
            initializeEnum.isSupport = true;
            invokeInitMethod(context, initializeEnum, countDownLatch);
        }

        // The debug-only summary is logged as a warning if any entry is unsupported or its init
        // did not succeed, and as info otherwise.
        if (Logger2.isDebug()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" \r\n");
            boolean hasWarn = false;
            for (ThirdLibInitializeEnum initializeEnum : ThirdLibInitializeEnum.values()) {

                if (!(initializeEnum.isSupport && initializeEnum.isSucceedInvokeInitMethod)) {
                    hasWarn = true;
                }
                stringBuilder.append("\t[")
                        .append(initializeEnum.tag)
                        .append(": ")
                        .append(initializeEnum.getSupportStatus())
                        .append("]\r\n");
            }

            stringBuilder.append(" ");
            if (hasWarn) {
                Log.w(TAG, stringBuilder.toString());
            } else {
                Log.i(TAG, stringBuilder.toString());
            }
        }
        try {
            // init returns after at most three seconds whether or not every task has finished; the
            // await result is ignored, and an interrupt is only logged.
            countDownLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger2.error(TAG, "#sourceInit countDownLatch e =" + e);
        }
        Logger2.debug(TAG, "#sourceInit application Finished");
    }

    /**
     * Requires init to have run, because application is dereferenced outside the try. Returns the
     * manifest meta-data string for the key, or null when the key is absent or the lookup throws.
     */
    public static String getMetaData(String tag) {
        ApplicationInfo appInfo;
        String packageName = application.getPackageName();
        try {
            appInfo = application.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            return appInfo.metaData.getString(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only if every non-empty name loads with Class.forName, which also runs static
     * initializers; null or empty names are skipped, so passing no names gives true.
     */
    public static boolean hasClazz(String... clazz) {
        try {
            for (String className : clazz) {
                if (!TextUtils.isEmpty(className)) {
                    Class.forName(className);
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static void invokeInitMethod(final Application context, final ThirdLibInitializeEnum initializeEnum, final CountDownLatch countDownLatch) {
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                try {
                    // Calls the static init(Application) of the library's helper class
                    Class.forName(initializeEnum.initHelperClazz).getMethod("init", Application.class).invoke(null, context);
                    Logger2.debug(TAG, initializeEnum.tag + " initialize succeed");
                } catch (Exception e1) {
                    Logger2.error(TAG, initializeEnum.tag + " initialize error " + e1);
                    // On a reflective failure the entry is downgraded to unsupported, and that
                    // flag is recorded as the invoke result; the latch is counted down either way.
                    initializeEnum.isSupport = false;
                }
                initializeEnum.setInitializeInvokeResult(initializeEnum.isSupport);
                countDownLatch.countDown();
            }
        });
    }
}
