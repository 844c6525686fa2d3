/*
 * Concurrent map from portal name to an Entry holding that portal's config version and the set of
 * keys it supplied.
 */
package com.talnero.cloudconfig.store;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PortalCache extends ConcurrentHashMap<String, PortalCache.Entry> {
    public String getVersion(String portalName) {
        Entry entry = get(portalName);
        if (entry != null) {
            return entry.version;
        }
        // Portals with no entry report NO_VERSION, "-1".
        return Entry.NO_VERSION;
    }

    /**
     * Merges rather than replaces: the version is overwritten, but new keys are added to the old
     * set, so a key dropped from a portal stays listed; replaceEntry starts a fresh set instead.
     */
    public void update(String portalName, String version, Set<String> keys) {
        Entry en = get(portalName);
        if (en == null) {
            en = new Entry();
        }
        en.update(version, keys);
        put(portalName, en);
    }

    public void replaceEntry(String portalName, String version, Set<String> keys) {
        Entry en = new Entry();
        en.update(version, keys);
        put(portalName, en);
    }

    public static class Entry {
        public static final String NO_VERSION = "-1";
        public String version;
        public Set<String> keys;

        public Entry() {
            keys = new HashSet<String>();
        }

        public void update(String version, Set<String> keys) {
            this.version = version;
            this.keys.addAll(keys);
        }
    }
}
