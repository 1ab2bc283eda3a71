// The cache rules AppAuthenticator and CommonBean rest on: expiry and the check interval.
package com.sytenia.framework.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CacheTest {
	@Test
	void entryExpiresAfterCacheDuration() throws Exception {
		// The static setting is saved and put back in finally, so other tests see the usual
		// duration.
		long lDuration = Cache.CACHE_DURATION;
		Cache.CACHE_DURATION = 100;
		try {
			// Expires 100 ms after creation, so after the 150 ms sleep getCache returns null.
			CachedObject cache = new CachedObject("data", System.currentTimeMillis() + Cache.CACHE_DURATION);
			Cache.putCache("CacheTest.key", cache);
			assertSame(cache, Cache.getCache("CacheTest.key"));
			Thread.sleep(150);
			assertNull(Cache.getCache("CacheTest.key"));
		} finally {
			Cache.CACHE_DURATION = lDuration;
		}
	}

	@Test
	void shouldCheckCacheNowOncePerInterval() throws Exception {
		long lInterval = Cache.CHECK_INTERVAL;
		Cache.CHECK_INTERVAL = 200;
		try {
			// Sleeping past the interval makes the first check due whenever the last one ran; that
			// check restarts the interval, so the very next call is false.
			Thread.sleep(250);
			assertTrue(Cache.shouldCheckCacheNow());
			assertFalse(Cache.shouldCheckCacheNow());
			Thread.sleep(250);
			assertTrue(Cache.shouldCheckCacheNow());
		} finally {
			Cache.CHECK_INTERVAL = lInterval;
		}
	}
}
