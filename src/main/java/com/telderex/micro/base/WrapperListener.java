/*
 * Fans one status stream out to several weakly held listeners and passes the init result to a
 * single callback once.
 */
package com.telderex.micro.base;

import android.os.Bundle;

import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WrapperListener implements OnStatusListener, InitCallback {

    /**
     * Weak references let listeners be garbage-collected without being removed explicitly; dead
     * entries are dropped during the next onStatus.
     */
    private List<WeakReference<OnStatusListener>> mListenersRef = new ArrayList<>();
    private InitCallback mInitCallback;
    private Bundle lastExtras;

    WrapperListener(){
    }

    /**
     * Adding the same listener twice registers it twice, so it is called twice for each status.
     */
    void addOnStatusListener(OnStatusListener listener){
        mListenersRef.add(new WeakReference<>(listener));
    }

    void setInitCallback(InitCallback callback){
        mInitCallback=callback;
    }

    @Override
    public void onStatus(int what, int arg1, boolean arg2, Bundle extras) {
        // 状态2058的附加数据会被缓存，未携带时沿用上次的数据
        if (what == 2058) {
            if (extras != null) {
                lastExtras = extras;
            }else {
                extras=lastExtras;
            }
        }
        Iterator<WeakReference<OnStatusListener>> iterator = mListenersRef.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnStatusListener> ref = iterator.next();
            OnStatusListener listener = ref.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            // Listeners are called in the order they were added, on whatever thread delivered the
            // status.
            listener.onStatus(what, arg1, arg2, extras);
        }
    }

    @Override
    public void onResult(int result, String message) {
        if(mInitCallback!=null){
            mInitCallback.onResult(result,message);
            // Cleared after the call, so only the first result reaches the callback and later
            // results are dropped.
            mInitCallback=null;
        }
    }
}
