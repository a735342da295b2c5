/*
 * Watches the device's default display for rotation changes. It passes each new rotation to an
 * optional external listener and to a DataProcessor that reports it to the WebSocket server.
 * register attaches a DisplayManager listener that calls back on the main thread, unregister
 * detaches it and cancels any pending retry, and release shuts down the processor for good. Server
 * replies reach the processor through parseMessage, and setConfig supplies the retry delays the
 * processor reads.
 */
package com.privilin.hmcp.business.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

/**
 * 屏幕朝向改变自动方向校准监听
 */
public class HmScreenMonitor implements HmScreenOrientationListener {

    /**
     * DataProcessor uses this same tag, so both classes log under one name.
     */
    public static final String TAG = HmScreenMonitor.class.getSimpleName();

    private static final int UNKNOW_OS_ROTATION = -1;

    private Context mContext;

    private IWebSocket mWebSocket;

    /**
     * Static, so each new monitor replaces the handler used by all instances, and release on any
     * instance clears it.
     */
    private static Handler mHandler;

    private HmDisplayListenerImp mSysDisplayListener;

    private WindowManager mWindowManager;

    private HmScreenOrientationListener mHmScreenOrientationListener;

    private HmScreenMonitorConfig mConfig;

    private DataProcessor dataProcessor;

    /**
     * The config built here is not passed to the processor; until setConfig is called, the
     * processor sends without scheduling retries.
     */
    public HmScreenMonitor(Context context, IWebSocket manager) {
        this.mContext = context;
        this.mWebSocket = manager;

        mHandler = new Handler(Looper.getMainLooper());
        if (context != null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        mConfig = new HmScreenMonitorConfig();
        dataProcessor = new DataProcessor(mWebSocket);
    }

    @TargetApi(17)
    public void register() {
        // JELLY_BEAN is API 16, and DisplayManager.DisplayListener needs API 17, so older systems
        // skip registration.
        if (getOSVersion() <= Build.VERSION_CODES.JELLY_BEAN) { // Android 4.1 没有这个机制
            LogUtils.e(TAG, "not register, cause android version is too low, version: " + getOSVersion());
            return;
        }

        internalRegister();
    }

    public void unregister() {
        if (getOSVersion() <= Build.VERSION_CODES.JELLY_BEAN) {
            LogUtils.e(TAG, "not unregister, cause android version is too low, version: " + getOSVersion());
            return;
        }

        internalUnregister();
    }

    /**
     * A null config is replaced by a default one (disabled, three 3000 ms delays). The same object
     * is handed to the processor, so both share its delay index.
     */
    public void setConfig(HmScreenMonitorConfig config) {
        this.mConfig = config;

        if (config == null) {
            mConfig = new HmScreenMonitorConfig();
        }

        if (dataProcessor == null) {
            LogUtils.d(TAG, "data processor is null, set config fail");
            return;
        }

        dataProcessor.setConfig(mConfig);
    }

    /**
     * Sends the current rotation on demand, without waiting for a display change.
     */
    public void sendScreenOrientation() {
        if (mContext == null) {
            LogUtils.e(TAG, "not send screen orientation, cause Context is null");
            return;
        }
        int rotation = getScreenRotation(mContext);
        LogUtils.d(TAG, "Android OS rotation = " + rotation);
        if (dataProcessor == null) {
            LogUtils.d(TAG, "data processor is null, send data fail");
            return;
        }

        dataProcessor.sendData(rotation);
    }

    /**
     * Takes the raw reply text; parsing and timeout cancelling happen later on the processor's
     * thread.
     */
    public void parseMessage(String jsonString) {
        if (dataProcessor == null) {
            LogUtils.d(TAG, "data processor is null, parse message fail");
            return;
        }

        dataProcessor.receivePayload(jsonString);
    }

    /**
     * After this, dataProcessor is null, so sendScreenOrientation, parseMessage and display
     * callbacks only log; only unregister detaches the display listener itself.
     */
    public void release() {
        LogUtils.d(TAG, "release...");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (dataProcessor != null) {
            dataProcessor.release();
            dataProcessor = null;
        }

        mContext = null;
        mWebSocket = null;
        mWindowManager = null;
    }

    public void setHmScreenOrientationListener(HmScreenOrientationListener listener) {
        this.mHmScreenOrientationListener = listener;
    }

    /**
     * True only when the current config was set with ENABLE (1); any other value, such as 2, reads
     * as disabled.
     */
    public boolean isEnable() {
        return mConfig.isEnable();
    }

    private int getOSVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns the Display rotation constant 0 to 3, or -1 when no context is given, and
     * DataProcessor maps -1 to no message.
     */
    private int getScreenRotation(Context context) {
        if (context == null) {
            return UNKNOW_OS_ROTATION;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        return defaultDisplay.getRotation();
    }

    @TargetApi(17)
    private void internalRegister() {
        if (mContext == null) {
            LogUtils.e(TAG, "not register, cause Context is null");
            return;
        }

        if (mWebSocket == null) {
            LogUtils.e(TAG, "not register, cause IWebSocket is null");
            return;
        }

        LogUtils.d(TAG, "config: " + mConfig);
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // An existing listener is unregistered first, so calling register twice does not deliver
        // each change twice.
        if (mSysDisplayListener == null) {
            mSysDisplayListener = new HmDisplayListenerImp(mWindowManager, this);
        } else {
            displayManager.unregisterDisplayListener(mSysDisplayListener);
        }
        displayManager.registerDisplayListener(mSysDisplayListener, mHandler); // 保证这里是主线程
        LogUtils.d(TAG, "register...");
        CountlyUtil.recordEvent("12720");
    }

    @TargetApi(17)
    private void internalUnregister() {

        // Cancels any pending retry before detaching, so no resend fires after unregistering.
        if (dataProcessor != null) {
            dataProcessor.stop();
        }

        if (mSysDisplayListener != null) {
            if (mContext != null) {
                DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
                displayManager.unregisterDisplayListener(mSysDisplayListener);
            }
            // Clearing the listener's references turns any callback already in flight into a
            // no-op.
            mSysDisplayListener.release();
        }
        mSysDisplayListener = null;
        LogUtils.d(TAG, "unregister...");
        CountlyUtil.recordEvent("12721");
    }

    /**
     * Called on the main thread by the display listener. The external listener is notified first,
     * then the rotation is queued for sending.
     */
    @Override
    public void onScreenOrientationChanged(int orientationId) {
        LogUtils.d(TAG, "android os screen orientation changed, orientation = " + orientationId);
        if (mHmScreenOrientationListener != null) {
            mHmScreenOrientationListener.onScreenOrientationChanged(orientationId);
        }

        if (dataProcessor == null) {
            CountlyUtil.recordErrorEvent("send data fail when screen orientation changed");
            LogUtils.d(TAG, "data processor is null, send data fail");
            return;
        }

        CountlyUtil.recordEvent("12722", "OS rotation: " + orientationId);
        dataProcessor.sendData(orientationId);
    }

    /**
     * Bridges DisplayManager callbacks to an HmScreenOrientationListener; it acts only on display
     * changes.
     */
    public static class HmDisplayListenerImp implements DisplayManager.DisplayListener {
        private WindowManager windowManager;
        private HmScreenOrientationListener listener;

        public HmDisplayListenerImp(WindowManager windowManager, HmScreenOrientationListener listener) {
            this.windowManager = windowManager;
            this.listener = listener;
        }

        @Override
        public void onDisplayAdded(int displayId) {
            // 屏幕链接上
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // 屏幕断开
        }

        /**
         * Reads the default display's rotation on every change of any display, whatever displayId
         * is, so the same rotation can be reported more than once.
         */
        @Override
        public void onDisplayChanged(int displayId) {
            if (windowManager == null) {
                return;
            }
            int rotation = windowManager.getDefaultDisplay().getRotation();
            LogUtils.d(TAG, "onDisplayChanged: " + rotation);
            if (listener != null) {
                listener.onScreenOrientationChanged(rotation);
            }
        }

        public void release() {
            windowManager = null;
            listener = null;
        }
    }

}
