/*
 * Process-wide key/value store that the holder class creates on the first getInstance call;
 * getValues exposes the live map for writes, and get returns null for empty keys.
 */
package com.talnero.paysdk.web;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class WebDataStore {

	private Map<String, Object> values = new HashMap<>();

	public static WebDataStore getInstance() {
		return Holder.INSTANCE;
	}

	private static class Holder {
		private static WebDataStore INSTANCE = new WebDataStore();
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object get(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return values.get(key);
	}
}
