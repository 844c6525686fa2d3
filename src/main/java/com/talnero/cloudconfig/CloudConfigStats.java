/*
 * Reports the outcome of a config pull as a CFG_PullResult analytics event, tagged with the
 * portal, level, current network name and interval, and logs the same arguments at debug level.
 */
package com.talnero.cloudconfig;

import android.content.Context;

import com.talnero.analytics.NetworkNames;
import com.talnero.analytics.Stats;
import com.talnero.common.settings.Logger2;
import com.talnero.net.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CloudConfigStats {
	private static final java.lang.String TAG = "CloudConfigStats";
	private static final String EVENT_PULL_RESULT = "CFG_PullResult";

	public static void reportPullResult(Context context, String msg, String portal, long intervalTime, int level) {
		try {
			// LinkedHashMap keeps the arguments in insertion order, so the debug log lists them in
			// the order they are put.
			HashMap<String, String> args = new LinkedHashMap<String, String>();
			args.put("m", "ccf");
			args.put("result", msg);
			args.put("portal", portal);
			args.put("level", String.valueOf(level));
			args.put("network", NetworkNames.getName(NetworkUtils.getNetworkType(context)));
			args.put("interval", String.valueOf(intervalTime));

			Logger2.debug(TAG, "collectPullResult: " + args.toString());
			Stats.onEvent(context, EVENT_PULL_RESULT, args);
		} catch (Exception ex) {
		}
	}
}
