/*
 * Delivers named events to registered objects by reflection. A report looks up its tag's method
 * names, moves delivery to the main thread if needed, then calls every public method of each
 * subscriber whose name matches and whose parameter count fits: zero for report(tag), one for the
 * value forms. Numeric values are first converted to the parameter's int or long.
 */
package lib.common.android.util;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app event bus: objects register, and an event tag is delivered on the main thread to the
 * method each subscriber names for that tag (the tag table below), with the event's value if any.
 */
public final class EventReporter {

    /**
     * A tag may map to several names, and a subscriber that has more than one of them gets each
     * one called.
     */
    private static final Map<String, String[]> TAG_METHODS = new HashMap<>();
    /**
     * Guarded by its own monitor and holding strong references, so a subscriber stays reachable
     * until it is unregistered.
     */
    private static final List<Object> SUBSCRIBERS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static {
        TAG_METHODS.put("download_progress", new String[]{"receiveDownloadProgress", "receiveProgress"});
        TAG_METHODS.put("download_speed", new String[]{"receiveDownloadSpeed"});
        TAG_METHODS.put("downloaded_total_size", new String[]{"receiveDownProgressSize"});
        TAG_METHODS.put("apply_patch_start", new String[]{"applyPatch"});
        TAG_METHODS.put("apply_patch_success", new String[]{"receiveApplyPatchSuccess"});
        TAG_METHODS.put("install_apk", new String[]{"showInstallDialog"});
        TAG_METHODS.put("verify_fail", new String[]{"showVerifyFailDialog"});
        TAG_METHODS.put("no_disk_space", new String[]{"showNoDiskSpaceDialog"});
        TAG_METHODS.put("network_change", new String[]{"receiverNetChange"});
        TAG_METHODS.put("on_hook", new String[]{"onHookBus"});
        TAG_METHODS.put("start_download", new String[]{"startDownloadTask"});
        TAG_METHODS.put("net_countdown", new String[]{"receiveCountDownTimer"});
    }

    private EventReporter() {
    }

    public static void register(Object subscriber) {
        synchronized (SUBSCRIBERS) {
            // contains uses equals, so an object registered twice is still called only once per
            // event.
            if (!SUBSCRIBERS.contains(subscriber)) {
                SUBSCRIBERS.add(subscriber);
            }
        }
    }

    public static void unregister(Object subscriber) {
        synchronized (SUBSCRIBERS) {
            SUBSCRIBERS.remove(subscriber);
        }
    }

    /**
     * Reaches only the no-argument methods among the tag's names.
     */
    public static void report(String tag) {
        post(tag, null, false);
    }

    public static void report(String tag, Object value) {
        post(tag, value, true);
    }

    public static void reportValue(String tag, Object value) {
        post(tag, value, true);
    }

    private static void post(String tag, Object value, boolean hasValue) {
        // On the main thread the handlers run before post returns; from any other thread they are
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(tag, value, hasValue);
        } else {
            MAIN.post(() -> deliver(tag, value, hasValue));
        }
    }

    private static void deliver(String tag, Object value, boolean hasValue) {
        String[] names = TAG_METHODS.get(tag);
        // Tags missing from the table are dropped without notice.
        if (names == null) {
            return;
        }
        List<Object> targets;
        synchronized (SUBSCRIBERS) {
            // Working on a copy lets a subscriber unregister inside its handler without disturbing
            // this loop, and the lock is not held during the calls.
            targets = new ArrayList<>(SUBSCRIBERS);
        }
        for (Object target : targets) {
            // getMethods lists only public methods, inherited ones included, so a non-public
            // handler is never found.
            for (Method method : target.getClass().getMethods()) {
                // Example: report("download_progress", 42L) calls receiveDownloadProgress(int)
                // with 42 but skips a no-argument receiveProgress().
                if (!isFor(method.getName(), names) || method.getParameterTypes().length != (hasValue ? 1 : 0)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    if (hasValue) {
                        method.invoke(target, convert(value, method.getParameterTypes()[0]));
                    } else {
                        method.invoke(target);
                    }
                } catch (Exception e) {
                    // A handler that throws, or a value of the wrong type, is logged here and the
                    // remaining methods still run.
                    LogUtils.e("EventReporter", tag, e);
                }
            }
        }
    }

    private static boolean isFor(String name, String[] names) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static Object convert(Object value, Class<?> type) {
        // Only a Number going to int or long is adapted; a Long sent to an Integer parameter, or
        // null sent to a primitive one, fails inside invoke.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class) {
                return n.intValue();
            } else if (type == long.class) {
                return n.longValue();
            }
        }
        return value;
    }
}
