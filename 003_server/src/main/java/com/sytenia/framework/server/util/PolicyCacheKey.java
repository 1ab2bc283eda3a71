/*
 * Wraps a policy name so that a cache entry matches only another PolicyCacheKey with an equal
 * wrapped key, and hashes as that key.
 */
package com.sytenia.framework.server.util;

/**
 * L khoa cho policy
 */
final class PolicyCacheKey {
	public Object objKey;
	public PolicyCacheKey(Object key)
	{
		objKey = key;
	}
	public int hashCode()
	{
		return objKey.hashCode();
	}
	public boolean equals(Object obj)
	{
		return ((obj instanceof PolicyCacheKey) && (objKey.equals(((PolicyCacheKey)obj).objKey)));
	}
}
