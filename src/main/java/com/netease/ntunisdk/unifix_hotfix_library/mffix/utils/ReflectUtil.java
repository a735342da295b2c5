/*
 * Wraps Java reflection so callers can read, write and invoke members declared directly on a given
 * class, including private ones. Each helper looks the member up by name with getDeclaredField or
 * getDeclaredMethod, so inherited members are not found and a failed lookup surfaces as the
 * declared checked exception. Each helper calls setAccessible(true) before any get, set or invoke.
 * Static variants pass null as the receiver; the no-argument variants pass empty parameter arrays.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * The field must be declared on cls itself; a value of the wrong type makes Field.set throw
     * IllegalArgumentException, and primitive fields take boxed values that are unboxed.
     */
    public static void setField(Class cls, Object target, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        declaredField.set(target, value);
    }

    /**
     * Calls a zero-argument method declared on cls; a void method returns null, and anything the
     * method throws arrives wrapped in InvocationTargetException.
     */
    public static Object invokeMethod(Class cls, Object target, String methodName) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method declaredMethod = cls.getDeclaredMethod(methodName, new Class[0]);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(target, new Object[0]);
    }

    public static Object getFieldIstance(Class cls, Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        // Primitive field values come back boxed.
        return declaredField.get(target);
    }

    public static Object getStaticField(Class cls, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        // The null receiver works only for static fields; an instance field makes Field.get throw
        // NullPointerException.
        return declaredField.get(null);
    }

    public static Object invokeStaticMethod(Class cls, String methodName) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method declaredMethod = cls.getDeclaredMethod(methodName, new Class[0]);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, new Object[0]);
    }

    public static Field getField(Class cls, String fieldName) throws NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        // Returns the accessible Field so a caller can get or set it repeatedly without another
        // lookup.
        return declaredField;
    }

    public static void invokeVoidMethod(Class cls, Object target, String methodName) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method declaredMethod = cls.getDeclaredMethod(methodName, new Class[0]);
        declaredMethod.setAccessible(true);
        declaredMethod.invoke(target, new Object[0]);
    }

    public static Object invokeMethod(Class cls, Object target, String methodName, Class[] paramTypes, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The types in paramTypes must match the declared parameter types exactly, with primitives
        // given as Boolean.TYPE and so on.
        Method declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(target, args);
    }

    public static void invokeVoidMethod(Class cls, Object target, String methodName, Class[] paramTypes, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Same lookup as the returning variant; the method's result is discarded.
        Method declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
        declaredMethod.setAccessible(true);
        declaredMethod.invoke(target, args);
    }
}
