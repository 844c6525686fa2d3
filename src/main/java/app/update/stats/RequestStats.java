/*
 * Reports how a configuration pull ended, with the network type and a bucketed duration, to the
 * stats listener through StatsHelper. Any exception while building or sending the event is
 * swallowed.
 */
package app.update.stats;

import android.content.Context;

import com.talnero.analytics.NetworkNames;
import com.talnero.common.settings.Logger2;
import com.talnero.net.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class RequestStats {
    public static void reportPullResult(Context context, String result, long duration) {
        try {
            // These are the bucket bounds, in seconds, passed to formatRange.
            float[] durations = new float[]{1.0F, 2.0F, 3.0F, 4.0F, 5.0F, 6.0F, 7.0F, 8.0F, 9.0F, 10.0F, 11.0F, 12.0F, 13.0F, 14.0F, 15.0F, 20.0F, 30.0F, 50.0F};
            // Durations below 0 or above 120000 ms are sent as "-1". Others are cut to whole
            // seconds before bucketing; for example, 4500 ms becomes 4.
            if (duration < 0L || duration > 120000L) {
                duration = -1L;
            }

            HashMap<String, String> params = new LinkedHashMap();
            params.put("m", "update");
            params.put("result", result);
            params.put("network", NetworkNames.getName(NetworkUtils.getNetworkType(context)));
            params.put("duration", duration == -1L ? "-1" : NetworkNames.formatRange(duration / 1000L, durations));
            Logger2.debug("HttpRequestStats", "collectPullResult: " + params.toString());
            send(context, "CFG_PullResult", params);
        } catch (Exception ignored) {
        }

    }

    public static void send(Context context, String eventName, HashMap<String, String> properties) {
        StatsHelper.send(context, eventName, properties);
    }
}
