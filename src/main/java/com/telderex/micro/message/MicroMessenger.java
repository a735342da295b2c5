/*
 * Wraps the SDK messenger from YiKeManager in one lazily created singleton shared by the whole
 * process. init binds the messenger once to the application context. It also installs an internal
 * listener that passes each incoming message to a snapshot of the registered listeners.
 * sendMessage forwards outgoing text only while the messenger is bound and not released. release
 * clears the listeners and drops the messenger, so a later init builds a fresh one. The listener
 * list is guarded by its own monitor.
 */
package com.telderex.micro.message;

import android.content.Context;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MicroMessenger {

    private static final String TAG = "MicroMessenger";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile MicroMessenger sInstance;
    private Context appContext;
    private OnMessageListener mPrimaryMessageListener;
    private final List<OnMessageListener> mListeners = new ArrayList<>();
    private YiKeMessenger mYiKeMessenger;

    /**
     * Set by release and cleared by init; while it is true, sendMessage silently drops messages.
     */
    private final AtomicBoolean mIsReleasing = new AtomicBoolean(false);
    private OnMessageListener mOnMessageListener = new OnMessageListener() {
        @Override
        public void onMessage(String mid, String payload) {
            LogUtil.d(TAG, "onMessage: mid=" + mid + ", payload=" + payload);
            // Listeners are copied under the lock and called outside it, so a listener that adds
            // or removes listeners during its callback neither modifies the list being iterated
            // nor runs while holding the lock.
            List<OnMessageListener> listeners = new ArrayList<>();
            synchronized (mListeners) {
                copy(listeners, mListeners);
            }
            for (OnMessageListener listener : listeners) {
                listener.onMessage(mid, payload);
            }
        }
    };

    private MicroMessenger()
    {
   }

    public static MicroMessenger getInstance() {
        if (sInstance == null) {
            synchronized (MicroMessenger.class) {
                if (sInstance == null) {
                    sInstance = new MicroMessenger();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the first call after construction or after release does any work; later calls are
        // ignored even if they pass a different context.
        if (mYiKeMessenger == null) {
            appContext = context.getApplicationContext();
            mYiKeMessenger = YiKeManager.getYiKeMessenger();
            mYiKeMessenger.init(appContext, mOnMessageListener);
            mIsReleasing.set(false);
        }
    }

    public void setPrimaryMessageListener(OnMessageListener listener) {
        mPrimaryMessageListener = listener;
    }

    public void addMessageListener(OnMessageListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(OnMessageListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void sendMessage(String message, SendListener listener) {
        if (mIsReleasing.get()) {
            return;
        }
        // The field is read once into a local, so a concurrent release that nulls it between the
        // check and the call cannot cause a NullPointerException.
        YiKeMessenger messenger = mYiKeMessenger;
        if (messenger != null) {
            messenger.sendMessage(message, listener);
        }
    }

    public void release() {
        // compareAndSet lets exactly one caller perform the teardown; a second release before the
        // next init does nothing.
        if (mIsReleasing.compareAndSet(false, true)) {
            synchronized (mListeners) {
                mListeners.clear();
            }
            if (mYiKeMessenger != null) {
                mYiKeMessenger.release();
                mYiKeMessenger = null;
            }
        }
    }

    /**
     * Appends every element of src to the end of dest in order and keeps what dest already holds;
     * the wildcard bounds allow copying from a subtype list into a supertype list.
     */
    public static <T> void copy(List<? super T> dest, List<? extends T> src) {
        for (int i = 0; i < src.size(); i++) {
            dest.add(src.get(i));
        }
    }
}
