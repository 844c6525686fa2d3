/*
 * Concurrent map of config keys to values, filled by CloudConfigStore from all portals.
 */
package com.talnero.cloudconfig.store;

import java.util.concurrent.ConcurrentHashMap;

public class ValueMap extends ConcurrentHashMap<String, Object> {
}
