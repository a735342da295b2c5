/*
 * Declares JNI entry points implemented in a native library; LogUtil calls the two log switches.
 */
package com.netease.cc.newlive.utils;

public class NativeUtil {

    public static native void setDevMode(boolean enable);

    public static native void enableLog(boolean enabled);

    public static native void enableLog2File(boolean enabled);
}
