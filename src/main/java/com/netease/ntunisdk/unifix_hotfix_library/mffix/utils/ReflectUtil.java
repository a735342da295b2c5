/*
 * Static helpers that read and write fields and call methods through reflection. Each looks the
 * member up with getDeclaredField or getDeclaredMethod, so it finds only members declared on that
 * exact class and never inherited ones. Every helper calls setAccessible(true) first so private
 * members can be reached. Lookup and invocation exceptions propagate to the caller.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * Writes obj2 into field str of obj. Field.set ignores obj for a static field, so null works
     * there.
     */
    public static void setField(Class cls, Object obj, String str, Object obj2) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(str);
        declaredField.setAccessible(true);
        declaredField.set(obj, obj2);
    }

    public static Object invokeMethod(Class cls, Object obj, String str) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // An empty parameter-type array matches only the no-argument declaration of str.
        Method declaredMethod = cls.getDeclaredMethod(str, new Class[0]);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(obj, new Object[0]);
    }

    public static Object getFieldIstance(Class cls, Object obj, String str) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(str);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    /**
     * Passes null as the receiver, which Field.get accepts only for a static field; an instance
     * field would throw instead.
     */
    public static Object getStaticField(Class cls, String str) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(str);
        declaredField.setAccessible(true);
        return declaredField.get(null);
    }

    public static Object invokeStaticMethod(Class cls, String str) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method declaredMethod = cls.getDeclaredMethod(str, new Class[0]);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, new Object[0]);
    }

    /**
     * Returns the Field itself, already made accessible, so callers can read or write it
     * repeatedly without another lookup.
     */
    public static Field getField(Class cls, String str) throws NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(str);
        declaredField.setAccessible(true);
        return declaredField;
    }

    public static void invokeVoidMethod(Class cls, Object obj, String str) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method declaredMethod = cls.getDeclaredMethod(str, new Class[0]);
        declaredMethod.setAccessible(true);
        declaredMethod.invoke(obj, new Object[0]);
    }

    /**
     * clsArr must list the declared parameter types exactly, and objArr supplies matching
     * arguments in the same order. An exception thrown by the target arrives wrapped in
     * InvocationTargetException.
     */
    public static Object invokeMethod(Class cls, Object obj, String str, Class[] clsArr, Object[] objArr) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method declaredMethod = cls.getDeclaredMethod(str, clsArr);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(obj, objArr);
    }

    public static void invokeVoidMethod(Class cls, Object obj, String str, Class[] clsArr, Object[] objArr) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method declaredMethod = cls.getDeclaredMethod(str, clsArr);
        declaredMethod.setAccessible(true);
        declaredMethod.invoke(obj, objArr);
    }
}
