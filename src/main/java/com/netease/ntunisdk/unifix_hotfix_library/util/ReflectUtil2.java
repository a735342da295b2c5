package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection by class name; a failure is logged and gives null, so callers go on.
 */
public class ReflectUtil2 {
    private static final String TAG = "ReflectUtil2";

    private static Field field(String className, String fieldName) throws Exception {
        return ShareReflectUtil.findField(Class.forName(className), fieldName);
    }

    public static Object getFieldValue(String className, Object target, String fieldName) {
        try {
            return field(className, fieldName).get(target);
        } catch (Throwable e) {
            LogUtil.w(TAG, "getFieldValue " + className + "." + fieldName + ": " + e);
            return null;
        }
    }

    public static void setFieldValue(String className, String fieldName, Object target, Object value) {
        try {
            field(className, fieldName).set(target, value);
        } catch (Throwable e) {
            LogUtil.w(TAG, "setFieldValue " + className + "." + fieldName + ": " + e);
        }
    }

    public static Object getStaticField(String className, Object target, String fieldName) {
        return getFieldValue(className, null, fieldName);
    }

    public static void setStaticField(String className, String fieldName, Object target, Object value) {
        setFieldValue(className, fieldName, null, value);
    }

    public static Object invokeMethod(String className, String methodName, Object target, Class<?>[] types, Object[] args) {
        try {
            Method m = ShareReflectUtil.findMethod(Class.forName(className), methodName, types);
            return m.invoke(target, args);
        } catch (Throwable e) {
            LogUtil.w(TAG, "invokeMethod " + className + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        return invokeMethod(className, methodName, null, types, args);
    }
}
