package com.talnero.cloudconfig;

import java.util.Map;

/**
 * Receives one portal's values when the registry is notified under that portal's name.
 */
public interface CloudConfigListener {
	/**
	 * when cloud config data change
	 *
	 * @param key    portal name
	 * @param values all key/value pairs of the portal
	 */
	void onConfigChanged(String key, Map<String, Object> values);
}
