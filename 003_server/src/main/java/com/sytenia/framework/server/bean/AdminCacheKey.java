/*
 * Wraps an object as a hash key whose hashCode and equals delegate to it; a null wrapped object
 * makes both throw.
 */
package com.sytenia.framework.server.bean;

final class AdminCacheKey {
	public Object objKey;

	public AdminCacheKey(Object key) {
		objKey = key;
	}

	public int hashCode() {
		return objKey.hashCode();
	}

	public boolean equals(Object obj) {
		return (obj instanceof AdminCacheKey) && objKey.equals(((AdminCacheKey) obj).objKey);
	}
}
