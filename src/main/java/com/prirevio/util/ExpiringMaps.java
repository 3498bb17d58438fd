package com.prirevio.util;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Makes maps whose entries expire.
 */
public class ExpiringMaps {

	/**
	 * @param timeToLive seconds an entry lives after it was put
	 * @param purgeInterval at most this many seconds pass between two sweeps that drop expired entries
	 * @return a synchronized map; an expired entry is never returned
	 */
	public static <K, V> Map<K, V> create(int timeToLive, int purgeInterval) {
		return new ExpiringMap<K, V>(timeToLive * 1000L, purgeInterval * 1000L);
	}

	private static class ExpiringMap<K, V> extends AbstractMap<K, V> {

		private final Map<K, V> values = new LinkedHashMap<K, V>();
		private final Map<K, Long> expiries = new LinkedHashMap<K, Long>();
		private final long timeToLive;
		private final long purgeInterval;
		private long lastPurge = System.currentTimeMillis();

		ExpiringMap(long timeToLive, long purgeInterval) {
			this.timeToLive = timeToLive;
			this.purgeInterval = purgeInterval;
		}

		@Override
		public synchronized V get(Object key) {
			purge();
			Long expiry = expiries.get(key);
			return expiry == null || expiry <= System.currentTimeMillis() ? null : values.get(key);
		}

		@Override
		public synchronized V put(K key, V value) {
			purge();
			expiries.remove(key);
			expiries.put(key, System.currentTimeMillis() + timeToLive);
			return values.put(key, value);
		}

		@Override
		public synchronized V remove(Object key) {
			expiries.remove(key);
			return values.remove(key);
		}

		@Override
		public synchronized Set<Map.Entry<K, V>> entrySet() {
			lastPurge = 0;
			purge();
			return new LinkedHashMap<K, V>(values).entrySet();
		}

		/**
		 * Drops the expired entries, oldest first, once the purge interval has passed.
		 */
		private void purge() {
			long now = System.currentTimeMillis();
			if (now - lastPurge < purgeInterval) {
				return;
			}
			lastPurge = now;
			for (Iterator<Map.Entry<K, Long>> i = expiries.entrySet().iterator(); i.hasNext();) {
				Map.Entry<K, Long> entry = i.next();
				if (entry.getValue() > now) {
					break;
				}
				values.remove(entry.getKey());
				i.remove();
			}
		}
	}

}
