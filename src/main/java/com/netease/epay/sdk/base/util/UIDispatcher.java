/*
 * Runs work on the main thread through one lazily created Handler. Each posted runnable is
 * recorded as a weak reference under its tag, so cancelAll(tag) can remove pending runnables that
 * are still reachable. The map is read and written only inside methods synchronized on the class.
 * A null tag still posts, but the runnable is not recorded and cannot be cancelled.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIDispatcher {

    /**
     * Volatile, so double-checked locking publishes a fully built handler to every thread.
     */
    private static volatile Handler handler;

    /**
     * Weak references keep the map from holding runnables alive; a tag's list grows until
     * cancelAll(tag) removes it.
     */
    private static Map<Object, List<WeakReference<Runnable>>> savedRunnables = new HashMap<>();

    /**
     * Removing a runnable that already ran does nothing, and collected references are skipped. The
     * tag's list is dropped afterwards, so later posts under that tag start a fresh list.
     */
    public static synchronized void cancelAll(Object tag){
        if (handler == null) {
            return;
        }

        if (!savedRunnables.containsKey(tag)){
            return;
        }

        List<WeakReference<Runnable>> runnableList = savedRunnables.get(tag);
        if (runnableList == null || runnableList.isEmpty()){
            return;
        }

        for (WeakReference<Runnable> runnable : runnableList){
            if (runnable.get() == null){
                continue;
            }
            handler.removeCallbacks(runnable.get());
        }

        savedRunnables.remove(tag);
    }

    private static synchronized void recordRunnable(Object tag, Runnable runnable){
        if (tag == null){
            return;
        }
        List<WeakReference<Runnable>> runnableList;

        if (!savedRunnables.containsKey(tag)){
            runnableList = new ArrayList<>();
            savedRunnables.put(tag, runnableList);
        }else {
            runnableList = savedRunnables.get(tag);
        }

        if (runnableList != null){
            runnableList.add(new WeakReference<>(runnable));
        }
    }

    /**
     * Runs inline when the looper is null or belongs to the calling thread. When another thread
     * targets the main looper, the runnable is posted to the shared handler.
     */
    public static void runOnLooperThread(Object tag, Runnable runnable, Looper looper){
        if (looper != null && looper.getThread() != Thread.currentThread()){
            if (Looper.getMainLooper() == looper){
                if (handler == null){
                    synchronized(UIDispatcher.class){
                        if (handler == null){
                            handler = new Handler(Looper.getMainLooper());
                        }
                    }
                }
                recordRunnable(tag, runnable);
                handler.post(runnable);
            }
        }else {
            runnable.run();
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current message
     * rather than inline.
     */
    public static void runOnUiThread(Object tag, Runnable runnable){
        // The main-thread handler is created lazily; the lock ensures only one is ever built.
        if (handler == null){

            synchronized(UIDispatcher.class){
                if (handler == null){
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        recordRunnable(tag, runnable);
        handler.post(runnable);
    }

    /**
     * The delay is in milliseconds; the runnable is recorded at once, so cancelAll can remove it
     * before it fires.
     */
    public static void runOnUiThread(Object tag, Runnable runnable, int delay){
        if (handler == null){
            synchronized(UIDispatcher.class){
                if (handler == null){
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        recordRunnable(tag, runnable);
        handler.postDelayed(runnable, delay);
    }

}
