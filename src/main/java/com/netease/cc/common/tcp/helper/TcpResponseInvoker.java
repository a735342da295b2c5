/*
 * Runs posted callbacks either on a dedicated background HandlerThread or on the main thread. The
 * thread and both Handlers are built in the constructor. post() picks one of them by flag, and
 * finalize() quits the background looper.
 */
package com.netease.cc.common.tcp.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.cc.common.log.Log;

/**
 * 处理 TCP 返回Handler
 * HandlerThread 的实现
 */
public class TcpResponseInvoker {
    public static String LOG_TAG = "TcpResponseInvoker";
    public HandlerThread mBackgroundHandlerThread = null;
    public Handler mBackgroundHandler = null;
    public Handler mMainHandler = null;

    public TcpResponseInvoker() {
        init();
    }

    private void init() {
        // If no background Handler was made, background posts fall back to the main thread.
        // Exceptions during setup are logged, not thrown.
        try {
            //新建背景线程
            String name = TcpResponseInvoker.class.getSimpleName() + "BackgroundThread";
            mBackgroundHandlerThread = new HandlerThread(name);
            if (mBackgroundHandlerThread != null) {
                mBackgroundHandlerThread.start();
                mBackgroundHandler = new Handler(mBackgroundHandlerThread.getLooper());
            }
            //获取主线程
            mMainHandler = new Handler(Looper.getMainLooper());
            if (mBackgroundHandler == null) {
                mBackgroundHandler = mMainHandler;
                Log.e(LOG_TAG, "mBackgroundHandler = mMainHandler", true);
            }
            if (mMainHandler == null) {
                Log.e(LOG_TAG, "mMainHandler is null", true);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), true);
        }
    }

    @Override
    public void finalize() {
        if (mBackgroundHandlerThread != null) {
            mBackgroundHandlerThread.quit();
        }
    }

    public void post(boolean isRunBackground, Runnable r) {
        // Each Handler runs its callbacks one at a time on its own thread, in posting order.
        if (isRunBackground) {
            mBackgroundHandler.post(r);
        } else {
            mMainHandler.post(r);
        }
    }
}
