/*
 * Bounded object pool: acquire hands out a kept object or asks the creator for a new one, and
 * release stores an object back for the next acquire. Both are synchronized on the pool instance,
 * so threads share one deque.
 */
package com.netease.android.extension.ext;

import com.netease.android.extension.func.NFunc0R;

import java.util.ArrayDeque;

public class PoolExt {
    /**
     * Keeps up to maxSize released objects for reuse; acquire creates a new one when none is kept.
     */
    public static class SynchronizedPool<T> {
        private final int maxSize;
        private final NFunc0R<T> creator;
        private final ArrayDeque<T> pool = new ArrayDeque<T>();

        public SynchronizedPool(int maxSize, NFunc0R<T> creator) {
            this.maxSize = maxSize;
            this.creator = creator;
        }

        /**
         * poll takes from the head and offer adds at the tail, so the object released earliest
         * comes back first; with nothing kept, poll returns null and the creator runs.
         */
        public synchronized T acquire() {
            T t = pool.poll();
            return t != null ? t : creator.call();
        }

        public synchronized boolean release(T t) {
            // Refuses null, a full pool and an object already kept (found by an equals scan), so
            // one instance cannot be handed out twice from the pool; e.g. with maxSize 2 and two
            // kept, a third release returns false and the object is dropped.
            if (t == null || pool.size() >= maxSize || pool.contains(t)) {
                return false;
            }
            return pool.offer(t);
        }
    }
}
