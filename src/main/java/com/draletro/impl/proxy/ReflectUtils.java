package com.draletro.impl.proxy;

import com.draletro.impl.dex.DexContext;

import java.lang.reflect.Method;

/**
 * Calls a public method of a plugin object by name and parameter types. A missing method or a
 * failed call is logged by DexContext and gives null.
 */
public final class ReflectUtils {

    public static Object callMethod(DexContext loader, Object instance, String methodName) {
        return callMethod(loader, instance, methodName, new Class[0], new Object[0]);
    }

    public static Object callMethod(DexContext loader, Object instance, String methodName,
                                    Class<?>[] parameterTypes, Object[] args) {
        if (instance == null) {
            return null;
        }
        Method method = DexContext.findMethod(instance, methodName, parameterTypes);
        if (method == null) {
            return null;
        }
        return DexContext.invoke(instance, method, args);
    }
}
