/*
 * Queues up to five ToastItems and shows them one at a time, on the main thread, through a single
 * shared Toast. busy is cleared when the queue drains, when an item yields no view, and on clear.
 */
package com.netease.ntunisdk.aas.wigdet.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public final class ToastQueue extends Handler {
  private final Toast toast;
  public final Queue<ToastItem> items;

  public volatile boolean busy = false;

  ToastQueue(final Toast toast) {
    super(Looper.getMainLooper());
    this.toast = toast;
    // Capacity 5: offer returns false and add throws IllegalStateException once five items are
    // waiting.
    this.items = new ArrayBlockingQueue<>(5);
  }

  // 1: show the head item, 2: drop the head item and continue, 3: clear and cancel
  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 1: {
        // peek keeps the item at the head until message 2 polls it. On an empty queue item is
        // null; the exception that follows is caught, view stays null and busy is cleared.
        final ToastItem item = this.items.peek();
        View view = null;
        try {
          view = item.getView();
        } catch (Throwable t) {
          AasLog.logException(t);
        }

        if (view != null) {
          final int x = item.getX();
          final int y = item.getY();
          // Examples: x=0,y=0 → centred; x=0,y=120 → top, centred horizontally, 120 down; x=40,y=0
          // → left edge, centred vertically; both non-zero → NO_GRAVITY with the raw offsets.
          this.toast.setGravity(y == 0 && x == 0 ? Gravity.CENTER : (x == 0 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : (y == 0 ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.NO_GRAVITY)), x, y);
          this.toast.setView(view);
          this.toast.show();
          // 5300 ms exceeds the roughly 5 s that CustomToast keeps a view up, so the next item
          // starts after the previous view is gone.
          this.sendEmptyMessageDelayed(2, 5300L);
        } else {
          // The item without a view stays at the head of the queue.
          this.busy = false;
        }
        break;
      }

      case 2: {
        this.items.poll();
        if (!this.items.isEmpty()) {
          this.sendEmptyMessage(1);
        } else {
          this.busy = false;
        }
        break;
      }

      case 3: {
        this.busy = false;
        this.items.clear();
        this.toast.cancel();
        break;
      }

      default:
    }
  }
}
