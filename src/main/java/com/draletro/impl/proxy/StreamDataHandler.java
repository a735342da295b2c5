/*
 * Adapts decoded-frame callbacks from the SDK to OnPlayStreamDataListener. The constructor takes
 * Method handles for the Y, U and V planes, their strides, retain and release. On an
 * "onDecodedFrameData" call, invoke wraps the first argument in an anonymous I420BufferWrapper
 * whose members call those handles on it, then forwards the wrapper with the other five arguments.
 * A failing handle yields null, 0 or nothing, and a failure while building or delivering the frame
 * is logged only when DexPaths.debugEnabled is true.
 */
package com.draletro.impl.proxy;

import android.util.Log;

import com.draletro.impl.util.DexPaths;
import com.draletro.impl.util.Logger2;
import com.draletro.play.sdk.I420BufferWrapper;
import com.draletro.play.sdk.OnPlayStreamDataListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/*
  解码帧数据回调的动态代理
  通过构造时传入的反射方法，把SDK的帧缓冲包装为I420BufferWrapper
*/
public final class StreamDataHandler implements InvocationHandler {
 /**
  * Each handle is invoked with args[0] as receiver and no arguments, so it must be a no-argument
  * instance method of the SDK frame object's class.
  */
 public final Method dataYMethod;
 public final Method dataUMethod;
 public final Method dataVMethod;
 public final Method strideYMethod;
 public final Method strideUMethod;
 public final Method strideVMethod;
 public final Method retainMethod;
 public final Method releaseMethod;

 public final OnPlayStreamDataListener listener;

 public StreamDataHandler(Method dataYMethod, Method dataUMethod, Method dataVMethod, Method strideYMethod, Method strideUMethod, Method strideVMethod, Method retainMethod, Method releaseMethod, OnPlayStreamDataListener listener) {
  this.dataYMethod = dataYMethod;
  this.dataUMethod = dataUMethod;
  this.dataVMethod = dataVMethod;
  this.strideYMethod = strideYMethod;
  this.strideUMethod = strideUMethod;
  this.strideVMethod = strideVMethod;
  this.retainMethod = retainMethod;
  this.releaseMethod = releaseMethod;
  this.listener = listener;
 }

 /**
  * 反射调用的异常均被捕获，取值失败时返回null或0
  */
 @Override
 public Object invoke(Object proxy, Method method, Object[] args) {
  if (method.getName().contains("onDecodedFrameData")) {
   try {
    // The wrapper captures args[0] instead of copying plane data, so each getter reads the SDK
    // object at the moment it is called, not when the frame arrived.
    I420BufferWrapper i420Wrapper = new I420BufferWrapper() {
     @Override
     public ByteBuffer getDataY() {
      try {
       return (ByteBuffer)dataYMethod.invoke(args[0]);
      } catch (Exception e) {
       return null;
      }
     }

     @Override
     public ByteBuffer getDataU() {
      try {
       return (ByteBuffer)dataUMethod.invoke(args[0]);
      } catch (Exception e) {
       return null;
      }
     }

     @Override
     public ByteBuffer getDataV() {
      try {
       return (ByteBuffer)dataVMethod.invoke(args[0]);
      } catch (Exception e) {
       return null;
      }
     }

     @Override
     public int getStrideY() {
      try {
       // The Object result is cast to Integer and unboxed; a null or non-Integer result throws,
       // which is caught and turned into 0.
       return (int)strideYMethod.invoke(args[0]);
      } catch (Exception e) {
       return 0;
      }
     }

     @Override
     public int getStrideU() {
      try {
       return (int)strideUMethod.invoke(args[0]);
      } catch (Exception e) {
       return 0;
      }
     }

     @Override
     public int getStrideV() {
      try {
       return (int)strideVMethod.invoke(args[0]);
      } catch (Exception e) {
       return 0;
      }
     }

     @Override
     public void retain() {
      try {
       // Exceptions from retain and release are swallowed, so the listener gets no signal when
       // either fails.
       retainMethod.invoke(args[0]);
      } catch (Exception e) {

      }
     }

     @Override
     public void release() {
      try {
       releaseMethod.invoke(args[0]);
      } catch (Exception e) {

      }
     }
    };
    // args[1] to args[4] must be Integer and args[5] Long; a wrong type, a missing argument or a
    // null listener throws here and is caught below.
    listener.onDecodedFrameData(i420Wrapper, (Integer)args[1], (Integer)args[2], (Integer)args[3], (Integer)args[4], (Long)args[5]);
   } catch (Exception e) {
    if (DexPaths.debugEnabled) {
     Log.e("LppSDK", Logger2.formatMessage("SDKProxy", "releaseGamePadAsync"), e);
    }
   }
  }
  return null;
 }
}
