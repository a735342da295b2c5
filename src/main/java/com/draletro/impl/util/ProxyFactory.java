/*
 * Reflection helpers for bridging objects between class loaders. createProxy builds a
 * java.lang.reflect.Proxy for one interface and forwards each call to a delegate method of the
 * same name. toProxy applies it using the target interface's own loader. copyInstance creates a
 * targetClass object through its first public constructor with default arguments, then copies
 * same-named fields from the source.
 */
package com.draletro.impl.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

/**
 * 反射与动态代理工具
 */
public final class ProxyFactory {
 /**
  * 创建targetClass接口的动态代理，调用按方法名转发给delegate
  *
  * @param targetClass 目标接口
  * @param delegate 被转发调用的对象
  * @return targetClass类的实例
  */
 public static Object createProxy(ClassLoader classLoader, Class<?> targetClass,
                                  Object delegate) {
  return Proxy.newProxyInstance(classLoader,
  new Class<?>[]{targetClass}, new InvocationHandler() {
   @Override
   public Object invoke(Object proxy, Method method, Object[] args)
   throws IllegalAccessException, InvocationTargetException {
    // With a null delegate every call returns null, and for a method with a primitive return type
    // Proxy then throws NullPointerException.
    if (delegate == null) {
     return null;
    }
    Method[] methods = delegate.getClass().getMethods();
    for (Method it : methods) {
     // Name-only matching: among overloads, whichever getMethods lists first wins, and args must
     // fit its parameters or invoke throws IllegalArgumentException.
     if (Objects.equals(method.getName(), it.getName())) {
      // setAccessible allows calling public methods declared in non-public delegate classes, which
      // would otherwise raise IllegalAccessException.
      it.setAccessible(true);
      return it.invoke(delegate, args);
     }
    }
    return null;
   }
  });
 }

 /**
  * 用本地接口包装插件对象，调用按方法名转发
  */
 public static Object toProxy(Class<?> targetClass, Class<?> sourceClass, Object source) {
  // The proxy is defined in targetClass's loader, so code that sees targetClass through that
  // loader can cast the result to it.
  return createProxy(targetClass.getClassLoader(), targetClass, source);
 }

 /**
  * 复制实例
  *
  * @param targetClass 目标类
  * @param inheritClass 提供待复制字段的类
  * @param source 源
  * @return 复制后的targetClass实例
  */
 public static Object copyInstance(Class<?> targetClass, Class<?> inheritClass, Object source)
 throws IllegalAccessException, InstantiationException, InvocationTargetException {
  Object target = null;
  if (targetClass != null && source != null && inheritClass != null) {
   Field[] sourceField = inheritClass.getDeclaredFields();
   // getConstructors has no fixed order, so with several public constructors the choice is not
   // fixed; a class without one throws ArrayIndexOutOfBoundsException.
   Constructor<?> constructor = targetClass.getConstructors()[0];
   Class<?>[] paraTypes = constructor.getParameterTypes();
   Object[] paras = new Object[paraTypes.length];
   // Primitive parameters need boxed zeros because null for a primitive makes newInstance throw
   // IllegalArgumentException; a constructor (int, String) receives {0, null}.
   for (int i = 0; i < paraTypes.length; i++) {
    if (paraTypes[i] == int.class) {
     paras[i] = 0;
    } else if (paraTypes[i] == float.class) {
     paras[i] = 0f;
    } else if (paraTypes[i] == long.class) {
     paras[i] = 0L;
    } else if (paraTypes[i] == double.class) {
     paras[i] = 0D;
    } else if (paraTypes[i] == byte.class) {
     paras[i] = (byte) 0;
    } else if (paraTypes[i] == boolean.class) {
     paras[i] = false;
    } else if (paraTypes[i] == char.class) {
     paras[i] = (char) 0;
    } else if (paraTypes[i] == short.class) {
     paras[i] = (short) 0;
    } else {
     paras[i] = null;
    }
   }
   target = constructor.newInstance(paras);
   if (sourceField.length > 0) {
    for (int i = 0; i < sourceField.length; i++) {
     Field key = sourceField[i];
     Object value;
     key.setAccessible(true);
     try {
      // Only fields declared directly on inheritClass are read, and they are matched by name to
      // fields declared directly on targetClass; a missing or incompatible field is printed and
      // skipped, so copying is best-effort.
      Field targetFiled = targetClass.getDeclaredField(key.getName());
      targetFiled.setAccessible(true);
      value = key.get(source);
      targetFiled.set(target, value);
     } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
      System.out.println("e = " + e.getMessage());
     }
    }
   }
  }
  return target;
 }
}
