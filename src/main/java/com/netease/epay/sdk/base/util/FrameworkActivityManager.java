package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stack of the SDK's open screens (SdkActivity adds and removes itself), so flows can close
 * them together. A screen marked with setTempKeepActivityClass survives the partial pops until the
 * mark is removed.
 */
public class FrameworkActivityManager {
    public interface Filter {
        boolean accept(Activity activity);
    }

    private static final FrameworkActivityManager instance = new FrameworkActivityManager();
    private final List<Activity> stack = new ArrayList<>();
    private final Set<Activity> kept = new HashSet<>();

    public static FrameworkActivityManager getInstance() {
        return instance;
    }

    public synchronized void push(Activity activity) {
        stack.remove(activity);
        stack.add(activity);
    }

    public synchronized void remove(Activity activity) {
        stack.remove(activity);
        kept.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public synchronized Activity findFirstTop(Filter filter) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (filter.accept(stack.get(i))) {
                return stack.get(i);
            }
        }
        return null;
    }

    public synchronized void setTempKeepActivityClass(Activity activity) {
        kept.add(activity);
    }

    public synchronized void removeTempKeepActivityClass(Activity activity) {
        kept.remove(activity);
    }

    public synchronized void removeAllTempKeepActivityClass() {
        kept.clear();
    }

    /** Finishes the screens above the newest screen of that class; it stays. */
    public void popAndFinishAboveTargetClass(Class<? extends Activity> target) {
        finishAbove(target, false);
    }

    /** Finishes the newest screen of that class and every screen above it. */
    public void popAndFinishAboveAndWithoutClass(Class<? extends Activity> target) {
        finishAbove(target, true);
    }

    private void finishAbove(Class<? extends Activity> target, boolean withTarget) {
        List<Activity> toFinish = new ArrayList<>();
        synchronized (this) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i);
                if (a.getClass() == target) {
                    if (withTarget) {
                        toFinish.add(a);
                    }
                    break;
                }
                toFinish.add(a);
            }
        }
        finish(toFinish);
    }

    /** Finishes every screen but the one given and the kept ones. */
    public void popAndFinishAllActivityExceptOne(Activity except) {
        List<Activity> toFinish = new ArrayList<>();
        synchronized (this) {
            for (Activity a : stack) {
                if (a != except && !kept.contains(a)) {
                    toFinish.add(a);
                }
            }
        }
        finish(toFinish);
    }

    /** Finishes every SDK screen, as when the SDK exits. */
    public void finishAll() {
        List<Activity> toFinish;
        synchronized (this) {
            toFinish = new ArrayList<>(stack);
            kept.clear();
        }
        finish(toFinish);
    }

    private void finish(List<Activity> activities) {
        for (Activity a : activities) {
            remove(a);
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }
}
