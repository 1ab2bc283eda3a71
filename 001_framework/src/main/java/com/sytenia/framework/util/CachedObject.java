package com.sytenia.framework.util;

/**
 * A cached value and the time (ms) it expires at.
 */
public class CachedObject {
	public Object mobjData;
	public long mlExpireTime;

	public CachedObject() {
	}

	public CachedObject(Object objData, long lExpireTime) {
		mobjData = objData;
		mlExpireTime = lExpireTime;
	}
}
