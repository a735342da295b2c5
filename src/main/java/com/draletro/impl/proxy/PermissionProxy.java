/*
 * Turns a permission request arriving through a dynamic proxy into a PermissionRequest and passes
 * it to the listener given at construction. invoke reads the permissions array and the request
 * code from fields on the superclass of the first argument, and stores that argument as the
 * request's target listener. A call whose method name lacks "onRequest", or any call while
 * listener is null, does nothing.
 */
package com.draletro.impl.proxy;

import com.draletro.play.sdk.OnPermissionListener;
import com.draletro.play.sdk.PermissionRequest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/*
  权限申请回调的动态代理，把SDK的权限请求转换为PermissionRequest
*/
public final class PermissionProxy implements InvocationHandler {
 // 系统权限申请监听器
 public final OnPermissionListener listener;

 /**
  * 构造对象并记录参数
  *
  * @param listener 权限申请监听器
  */
 public PermissionProxy(OnPermissionListener listener) {
  this.listener = listener;
 }

 /**
  * 构造SDK权限申请对象并回调
  */
 @Override
 public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException {
  if (listener != null && method.getName().contains("onRequest")) {
   // 通过反射读取父类的权限与请求码字段
   PermissionRequest permissionRequest = new PermissionRequest();
   // The lookup uses only the direct superclass of args[0]; if that class does not declare
   // mPermissions or mRequestCode, NoSuchFieldException propagates out of invoke.
   Field permField = args[0].getClass().getSuperclass().getDeclaredField("mPermissions");
   permField.setAccessible(true);
   permissionRequest.setPermissions((String[])permField.get(args[0]));
   Field codeField = args[0].getClass().getSuperclass().getDeclaredField("mRequestCode");
   codeField.setAccessible(true);
   permissionRequest.setRequestCode((Integer)codeField.get(args[0]));
   permissionRequest.setTargetListener(args[0]);
   listener.onRequest(permissionRequest);
  }
  // Null is returned for every method, so a proxied method with a primitive return type would make
  // the proxy throw NullPointerException.
  return null;
 }
}
