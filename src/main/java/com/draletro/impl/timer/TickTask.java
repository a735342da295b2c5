/*
 * Drives TimerCache's timeouts. The Timer thread runs it every period, and each run posts the real
 * work to the main thread, where elapsed time is added to every entry and due listeners are
 * called. Entries whose repeat count reaches zero are removed; the others restart from zero.
 */
package com.draletro.impl.timer;

import android.os.Handler;
import android.os.Looper;

import com.draletro.impl.speedtest.TimeoutListener;

import java.util.Iterator;
import java.util.TimerTask;

public final class TickTask extends TimerTask {
    public final TimerCache cache;

    public TickTask(TimerCache cache) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Wall time since the previous tick is added to each entry, so late ticks still
                // count fully; an interval of 250 ms with 100 ms ticks fires on the third tick, at
                // about 300 ms.
                long now = System.currentTimeMillis();
                long delta = now - cache.lastTickMillis;

                // Locks the same monitor as TimerCache's synchronized register and cancel, so
                // entries do not change mid-pass.
                synchronized (cache) {
                    // 遍历并更新每个 entry
                    if (cache.entries != null) {
                        Iterator<TimedEntry> it = cache.entries.values().iterator();
                        while (it.hasNext()) {
                            TimedEntry entry = it.next();
                            if (entry != null) {
                                entry.elapsedMillis += delta;
                                // 检查是否已到时
                                if (entry.elapsedMillis >= entry.intervalMillis) {
                                    TaskToken handler = entry.listener;

                                    // A count of zero is left as is and then removes the entry, so
                                    // an entry as built by TimedEntry's constructor, which sets
                                    // zero, fires exactly once.
                                    if (entry.remainingRepeats > 0) {
                                        entry.remainingRepeats--;
                                    }

                                    // 如果超出次数，移除该 entry（一次性或耗尽重复）
                                    if (entry.remainingRepeats == 0) {
                                        it.remove();
                                    } else {
                                        // 否则重置耗时，等待下一次触发
                                        entry.elapsedMillis = 0;
                                    }

                                    // The listener runs after its entry was removed or reset,
                                    // still inside the lock and on the main thread.
                                    if (handler != null) {
                                        ((TimeoutListener) handler).onTimeout();
                                    }
                                }
                            }
                        }
                    }
                }

                // Set after the pass so the next tick measures its delta from this one.
                cache.lastTickMillis = now;
            }
        });

    }
}
