package extension.ad.layer;

import com.talnero.ads.sdk.AdSdk;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide state of the ad SDK: whether it is initialised, which layers have had their config
 * asked for, whether loads may start on resume, and where the app is (4 in front, 5 showing an ad).
 */
public final class SdkState {
    private static final Set<String> REQUESTED_LAYERS =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public static volatile boolean resumeAllowed;
    public static volatile int state;

    private SdkState() {
    }

    public static boolean isInitialized() {
        return AdSdk.isInitialized();
    }

    public static void markLayerRequested(String layerId) {
        REQUESTED_LAYERS.add(layerId);
    }
}
