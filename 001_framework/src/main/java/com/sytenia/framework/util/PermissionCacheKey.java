/*
 * Wraps an object so the wrapper's hashing and equality both defer to it.
 */
package com.sytenia.framework.util;

final class PermissionCacheKey {
    public Object objKey;

    public PermissionCacheKey(Object objKey) {
        this.objKey = objKey;
    }

    /**
     * objKey must be non-null here and in equals, since both call it directly.
     */
    public int hashCode() {
        return objKey.hashCode();
    }

    public boolean equals(Object objOther) {
        return ((objOther instanceof PermissionCacheKey) &&
                (this.objKey.equals(((PermissionCacheKey)objOther).objKey)));
    }
}
