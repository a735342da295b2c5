/*
 * Queues toasts for all ToastManager instances in one static list, read and changed only on the
 * main thread. enqueue adds an item and starts showNext when nothing is showing. showNext shows
 * one item and posts itself again after SHORT_MILLIS, until the queue is empty and showing is
 * cleared.
 */
package com.netease.mpay.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import java.util.LinkedList;

/**
 * Shows toasts one after another: a toast enqueued while another shows waits until that one's
 * time is over.
 */
public class ToastManager {
    private static final long SHORT_MILLIS = 2000;
    /**
     * The queue and the showing flag are static, so toasts from all instances wait in the same
     * line.
     */
    private static final LinkedList<ToastItem> queue = new LinkedList<ToastItem>();
    private static boolean showing;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    public ToastManager(Context context) {
        this.context = context;
    }

    public void enqueue(final ToastItem item) {
        // Posting to the main thread keeps every access to the queue and the flag on that one
        // thread, so no locking is needed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.add(item);
                if (!showing) {
                    showNext(context);
                }
            }
        });
    }

    private static void showNext(final Context context) {
        // Items after the first are shown with the context of the manager whose enqueue started
        // the chain.
        final ToastItem item = queue.poll();
        if (item == null) {
            showing = false;
            return;
        }
        showing = true;
        CustomToast toast = new CustomToast(context, false);
        int x = item.getXOffset();
        int y = item.getYOffset();
        int gravity;
        // Offsets of 0 mean centred on that axis: (0,0) is the screen centre, (0,y) is centred at
        // the top, (x,0) is on the left, and when both are set no gravity bits are given.
        if (x == 0 && y == 0) {
            gravity = Gravity.CENTER;
        } else if (x == 0) {
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (y == 0) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else {
            gravity = 0;
        }
        toast.setGravity(gravity, x, y);
        toast.setView(item.getView());
        toast.show();
        // Each toast is asked for the short duration, and the next one is shown after the same
        // 2000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext(context);
            }
        }, SHORT_MILLIS);
    }
}
