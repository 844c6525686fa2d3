/*
 * Provides a map whose weak value references are registered on a queue; put and get first drain
 * that queue, and the public methods synchronize on the map.
 */
package com.talnero.ads.download.base;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class WeakValueCaches {

	/* Map whose values are only weakly held; entries of collected values are purged on access. */
	public static class WeakValueMap<K, V> {
		/**
		 * Carries its key so a collected reference taken from the queue can locate its map entry.
		 */
		private static class KeyedWeakRef<K, V> extends WeakReference<V> {
			K key;

			public KeyedWeakRef(K refKey, V referent, ReferenceQueue<V> q) {
				super(referent, q);
				key = refKey;
			}
		}

		private final HashMap<K, KeyedWeakRef<K, V>> entries = new HashMap();
		private ReferenceQueue<V> queue = new ReferenceQueue();

		private void purgeStaleEntries() {
			// An entry is removed only if it still holds this very reference, so a value put later
			// under the same key survives.
			for (KeyedWeakRef xref = (KeyedWeakRef) queue.poll(); xref != null; xref = (KeyedWeakRef) queue
					.poll())
				if (entries.get(xref.key) == xref)
					entries.remove(xref.key);
		}

		public synchronized V put(K paramK, V paramV) {
			purgeStaleEntries();
			KeyedWeakRef<K, V> res = entries.put(paramK,
					new KeyedWeakRef<K, V>(paramK, paramV, queue));
			return res == null ? null : res.get();
		}

		public synchronized V get(K paramK) {
			purgeStaleEntries();
			KeyedWeakRef<K, V> ret = entries.get(paramK);
			return ret == null ? null : ret.get();
		}

		public synchronized void clear() {
			entries.clear();
			queue = new ReferenceQueue();
		}

		/**
		 * Does not purge first, so the list may include keys whose values were already collected.
		 */
		public synchronized ArrayList<K> keys() {
			return new ArrayList(this.entries.keySet());
		}
	}

}
