/*
 * Groups a user ID with three untyped vectors, as a CachedObject subclass.
 */
package com.sytenia.framework.util;

import java.util.Vector;

class PermissionCache extends CachedObject {
    public String mstrUserID;
    public Vector mvtIPData;
    public Vector mvtModuleData;
    public Vector mvtScheduleData;
}
