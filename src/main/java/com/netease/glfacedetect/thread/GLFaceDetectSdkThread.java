/*
 * Gives callers of getInstance one lazily created, already started HandlerThread. Double-checked
 * locking on the volatile field makes concurrent first calls create and start only one thread.
 */
package com.netease.glfacedetect.thread;

import android.os.HandlerThread;

/**
 * SDK 子线程（单例）
 */
public class GLFaceDetectSdkThread extends HandlerThread {

    private static volatile GLFaceDetectSdkThread sThread;

    public GLFaceDetectSdkThread(String name) {
        super(name);
    }

    public static GLFaceDetectSdkThread getInstance() {
        if (sThread == null) {
            synchronized (GLFaceDetectSdkThread.class) {
                if (sThread == null) {
                    sThread = new GLFaceDetectSdkThread("gl-face-detect-sdk-handler");
                    sThread.start();
                }
            }
        }
        return sThread;
    }
}
