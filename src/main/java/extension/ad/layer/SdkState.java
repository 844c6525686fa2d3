package extension.ad.layer;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide state of the ad SDK: which layers have had their config asked for.
 */
public final class SdkState {
    private static final Set<String> REQUESTED_LAYERS =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private SdkState() {
    }

    public static void markLayerRequested(String layerId) {
        REQUESTED_LAYERS.add(layerId);
    }
}
