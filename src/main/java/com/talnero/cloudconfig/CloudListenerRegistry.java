/*
 * Keeps at most one config-change listener per portal name and forwards change notifications to
 * it, guarding the map with its own lock.
 */
package com.talnero.cloudconfig;

import java.util.HashMap;
import java.util.Map;

public class CloudListenerRegistry {
	private final Map<String, CloudConfigListener> listeners = new HashMap<String, CloudConfigListener>();

	public void unregister(String key) {
		synchronized (listeners) {
			if (listeners.containsKey(key)) {
				listeners.remove(key);
			}
		}
	}

	public void register(String key, CloudConfigListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				// The first listener registered for a key stays; later registrations for that key
				// are ignored until unregister removes it.
				if (!listeners.containsKey(key)){
					listeners.put(key, listener);
				}
			}
		}
	}

	public void notifyListeners(String portal, Map<String, Object> values) {
		synchronized (listeners) {
			CloudConfigListener listener = listeners.get(portal);
			if (listener != null) {
				listener.onConfigChanged(portal, values);
			}
		}
	}
}
