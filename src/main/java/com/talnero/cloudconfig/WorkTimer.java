/*
 * Records and checks the last run time of a keyed background job in the background_worker
 * preferences.
 */
package com.talnero.cloudconfig;

import android.content.Context;

import com.talnero.common.settings.PrefStore;

public class WorkTimer {
	private static String prefName = "background_worker";

	public static void recordRun(Context context, String key) {
		PrefStore store = new PrefStore(context.getApplicationContext(), prefName);
		store.putLong(key, System.currentTimeMillis());
	}

	public static boolean isDue(Context context, String key, long interval){
		long now = System.currentTimeMillis();
		PrefStore store = new PrefStore(context.getApplicationContext(), prefName);
		long last = store.getLong(key, Long.MIN_VALUE);
		// A missing timestamp means the job is due; abs treats a backward clock jump like elapsed
		// time, so with an interval of 60000, a last run 90000 ms away either way is due.
		return last == Long.MIN_VALUE || Math.abs(now - last) > interval;
	}
}
