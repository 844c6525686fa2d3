package extension.ad.layer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talnero.ads.sdk.AdSdk;
import com.talnero.common.util.Registry;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide state of the ad SDK: whether it is initialised, which layers have had their config
 * asked for, whether loads may start on resume, where the app is (4 in front, 5 showing an ad), and
 * the activity in front, which banners and the networks that need an activity are given.
 */
public final class SdkState {
    private static final Set<String> REQUESTED_LAYERS =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public static volatile boolean resumeAllowed;
    public static volatile int state;
    private static volatile WeakReference<Activity> resumed = new WeakReference<>(null);

    private SdkState() {
    }

    public static boolean isInitialized() {
        return AdSdk.isInitialized();
    }

    public static void markLayerRequested(String layerId) {
        REQUESTED_LAYERS.add(layerId);
    }

    /** The activity in front, else the app. */
    public static Context getContext() {
        Activity activity = resumed.get();
        return activity != null ? activity : Registry.getContext();
    }

    /** Follows which of the app's activities is in front. */
    public static void track(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumed.get() == activity) {
                    resumed = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
