/*
 * Forwards initialization and user-id calls to a helper class resolved by name at runtime. The
 * class, or a not-found flag, is cached in static fields after the first lookup, so later calls
 * perform no further reflection. When the class is absent, initSoomla returns false and
 * setSoomlaUserId does nothing.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SoomlaBridge {
    private static final String SoomlaHelperClassName = "com.cydero.ads.services.soomla.SoomlaHelper";

    private static Class<?> SoomlaHelperClass;

    // Once set after a null lookup, this is never cleared, so the helper stays treated as absent
    // from then on.
    private static boolean SoomlaHelperClassNotFound = false;

    private static Class<?> getSoomlaHelperClass() {
        if (SoomlaHelperClass == null && !SoomlaHelperClassNotFound) {
            SoomlaHelperClass = ReflectionUtils.getClassForName(SoomlaHelperClassName);
            SoomlaHelperClassNotFound = (SoomlaHelperClass == null);
        }
        return SoomlaHelperClass;
    }

    // true only says the helper class was found and init was invoked; the result of init is not
    // checked.
    public static boolean initSoomla(final String appKey, final String userId) {
        Class<?> cls = getSoomlaHelperClass();
        if (cls == null) {
            return false;
        }
        // static void init(String appKey, String userId)
        Class<?>[] params = new Class[] { String.class, String.class };
        ReflectionUtils.invokeStaticMethod(cls, "init", params, new Object[] { appKey, userId });
        return true;
    }

    public static void setSoomlaUserId(final String userId) {
        Class<?> cls = getSoomlaHelperClass();
        if (cls == null) {
            return;
        }
        // static void setUserId(String userId)
        Class<?>[] params = new Class[] { String.class };
        ReflectionUtils.invokeStaticMethod(cls, "setUserId", params, new Object[] { userId });
    }
}
