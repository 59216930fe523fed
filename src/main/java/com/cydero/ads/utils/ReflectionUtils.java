/*
 * Looks up classes by name and calls public static methods on them through reflection. Each helper
 * turns a failure into an info log and a fallback value instead of an exception. The invoke
 * helpers share one pattern: they find the method by name and parameter types, call it with a null
 * receiver and cast the result.
 */
package com.cydero.ads.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionUtils {

    private static final String LOG_TAG = "ReflectionUtils";

    /**
     * Returns null when the class is missing, so callers must check before handing the result to
     * the invoke helpers.
     */
    public static Class<?> getClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.i(LOG_TAG, "Failed to find '" + className + "' class.");
        }
        return null;
    }

    /**
     * Any exception, such as a null clazz, a missing method or a bad argument list, is caught and
     * logged, so the caller never learns whether the call ran.
     */
    public static void invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] formalParameters, Object[] effectiveParameters) {
        try {
            Method method = clazz.getMethod(methodName, formalParameters);
            method.invoke(null, effectiveParameters);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }
    }

    public static boolean invokeStaticMethodReturnBoolean(Class<?> clazz, String methodName, Class<?>[] formalParameters, Object[] effectiveParameters) {
        boolean success = false;
        try {
            Method method = clazz.getMethod(methodName, formalParameters);
            // If the target returns null, the unboxing cast throws, which lands in the catch and
            // yields false.
            success = (Boolean) method.invoke(null, effectiveParameters);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }
        return success;
    }

    public static int invokeStaticMethodReturnInt(Class<?> clazz, String methodName, Class<?>[] formalParameters, Object[] effectiveParameters) {
        // -1 marks failure, so a target that really returns -1 cannot be told apart from a failed
        // call.
        int count = -1;
        try {
            Method method = clazz.getMethod(methodName, formalParameters);
            count = (Integer) method.invoke(null, effectiveParameters);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }
        return count;
    }

    public static String invokeStaticMethodReturnString(Class<?> clazz, String methodName, Class<?>[] formalParameters, Object[] effectiveParameters) {
        String string = "";
        try {
            Method method = clazz.getMethod(methodName, formalParameters);
            // A target that returns null passes null through, since casting null to String does
            // not throw; only failures give the empty string.
            string = (String) method.invoke(null, effectiveParameters);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }
        return string;
    }

}
