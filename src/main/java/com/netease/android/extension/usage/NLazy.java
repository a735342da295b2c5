/*
 * Lazy holder in which get() and clear() share the instance lock, so a target cleared by clear()
 * is created again by the next get().
 */
package com.netease.android.extension.usage;

import com.netease.android.extension.func.NFunc0R;

/**
 * Creates its target on the first get() and keeps it until clear().
 */
public class NLazy<T> {
    private final NFunc0R<T> creator;
    private volatile T target;

    public NLazy(NFunc0R<T> creator) {
        this.creator = creator;
    }

    public T get() {
        // Double-checked with a volatile field, so a set target skips the lock. A null from
        // creator is not kept, and the creator then runs again.
        if (target == null) {
            synchronized (this) {
                if (target == null) {
                    target = creator.call();
                }
            }
        }
        return target;
    }

    public boolean isTargetNull() {
        return target == null;
    }

    public synchronized void clear() {
        target = null;
    }
}
