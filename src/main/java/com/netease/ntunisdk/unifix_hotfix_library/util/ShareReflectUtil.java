/*
 * Looks up fields and methods by name, starting at the given class and walking up its
 * superclasses. The first declaration found is made accessible and returned, so private and
 * inherited members are reachable. Interfaces are not searched.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Field and method lookup through a class and its superclasses, made accessible.
 */
public class ShareReflectUtil {
    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        // Stops at the nearest declaration, so a subclass field hides a same-named superclass
        // field. When no class declares the name, the loop runs past Object and the exception
        // below is thrown.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + clazz);
    }

    /**
     * Searches from the instance's runtime class, not from the declared type of the variable.
     */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        return findField(instance.getClass(), name);
    }

    /**
     * parameterTypes must match the declaration exactly, and boxing or widening is not applied.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException("Method " + name + " not found in " + clazz);
    }
}
