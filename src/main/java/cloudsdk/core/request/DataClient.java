package cloudsdk.core.request;

import android.content.Context;

import com.talnero.cloudconfig.CloudConfigManager;
import com.talnero.common.settings.Logger2;

import org.json.JSONObject;

/**
 * Fetches the ad config: pulls the "ad" portal of the common cloud config and returns its values
 * as one JSON object.
 */
public class DataClient {
    private static final String TAG = "Cloud.DataClient";
    private static final String AD_PORTAL = "ad";

    /**
     * The portal names what triggered the sync; the values always come from the "ad" portal. Null
     * when the pull failed.
     */
    public JSONObject request(Context context, String portal) throws Exception {
        Logger2.debug(TAG, "request for portal = " + portal);
        if (!CloudConfigManager.getInstance().pull(context, AD_PORTAL)) {
            return null;
        }
        return new JSONObject(CloudConfigManager.getInstance().getConfigMap(AD_PORTAL));
    }
}
