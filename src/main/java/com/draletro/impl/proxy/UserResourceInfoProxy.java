/*
 * Handles calls on a dynamic proxy for a user-resource query callback. An "onSuccess" call reads
 * its first argument as a list of SDK objects, copies the public long fields uuid and vPad of each
 * into a new UserResourceInfo, and hands the list to callback. Any other call is forwarded to
 * target by method name. While target is null every call returns null and callback is never
 * reached.
 */
package com.draletro.impl.proxy;

import com.draletro.play.sdk.OnUserResouceInfoCallBack;
import com.draletro.play.sdk.UserResourceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/*
  用户资源查询回调的动态代理：onSuccess转换为UserResourceInfo列表后回调，其它方法按名称转发给target
*/
public final class UserResourceInfoProxy implements InvocationHandler {
 // 转发目标对象，为null时不处理任何调用
 public final Object target;

 // 用户回调: 资源查询
 public final OnUserResouceInfoCallBack callback;

 /**
  * 构造对象并记录参数
  *
  * @param target 转发目标对象
  * @param callback 用户回调
  */
 public UserResourceInfoProxy(Object target, OnUserResouceInfoCallBack callback) {
  this.target = target;
  this.callback = callback;
 }

 /**
  * 通过反射读取uuid与vPad字段构造UserResourceInfo
  */
 @Override
 public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException, InvocationTargetException {
  if (target == null) {
   return null;
  }
  if (method.getName().contains("onSuccess")) {
   // Unchecked cast; a null or empty list leaves infoList empty, so callback.onSuccess still
   // receives an empty list, not null.
   List<Object> rawList = (List<Object>)args[0];
   ArrayList<UserResourceInfo> infoList = new ArrayList<>();
   if (rawList != null && rawList.size() > 0) {
    for (Object it : rawList) {
     // getField finds public fields only, inherited ones included; a missing field throws
     // NoSuchFieldException out of invoke, and getLong throws IllegalArgumentException for a field
     // that cannot widen to long.
     Field uuidField = it.getClass().getField("uuid");
     Field vPadField = it.getClass().getField("vPad");
     UserResourceInfo userResourceInfo = new UserResourceInfo();
     userResourceInfo.setUuid(uuidField.getLong(it));
     userResourceInfo.setvPad(vPadField.getLong(it));
     infoList.add(userResourceInfo);
    }
   }
   callback.onSuccess(infoList);
  } else {
   Method[] methods = target.getClass().getMethods();
   for (Method it : methods) {
    // Matching is by name alone, so among overloads the first one getMethods returns is used; its
    // result is returned unchanged, and no match gives null.
    if (Objects.equals(method.getName(), it.getName())) {
     return it.invoke(target, args);
    }
   }
  }
  return null;
 }
}
