package com.sytenia.framework.util;

import java.util.Hashtable;

/**
 * Process wide cache of expiring objects.
 */
public class Cache {
	/** How long an entry lives, in ms */
	public static long CACHE_DURATION = 300000;
	/** How often callers should look for configuration changes, in ms */
	public static long CHECK_INTERVAL = 60000;

	private static Hashtable<Object, CachedObject> mhtCache = new Hashtable<Object, CachedObject>();
	private static long mlLastCheck = 0;

	/**
	 * True at most once per CHECK_INTERVAL.
	 */
	public static synchronized boolean shouldCheckCacheNow() {
		long lNow = System.currentTimeMillis();
		if (lNow - mlLastCheck >= CHECK_INTERVAL) {
			mlLastCheck = lNow;
			return true;
		}
		return false;
	}

	/**
	 * The entry, or null when it is absent or expired.
	 */
	public static CachedObject getCache(Object objKey) {
		CachedObject cache = mhtCache.get(objKey);
		if (cache != null && cache.mlExpireTime <= System.currentTimeMillis()) {
			mhtCache.remove(objKey, cache);
			return null;
		}
		return cache;
	}

	public static void putCache(Object objKey, CachedObject cache) {
		mhtCache.put(objKey, cache);
	}

	public static void clearCache() {
		mhtCache.clear();
	}
}
