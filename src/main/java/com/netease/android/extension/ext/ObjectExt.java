/*
 * Static helpers for null-aware equality, hashing, null checks and picking the first list element
 * that matches a predicate. takeFirstNotNull builds on takeFirst, using a non-null test as the
 * predicate.
 */
package com.netease.android.extension.ext;

import com.netease.android.extension.func.NFunc1R;

import java.util.Arrays;
import java.util.List;

public final class ObjectExt {
    public static boolean isEquals(Object a, Object b) {
        // The identity check covers two nulls, so isEquals(null, null) is true, while
        // isEquals(null, x) is false for non-null x.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equals(Object a, Object b) {
        return isEquals(a, b);
    }

    public static int hash(Object... values) {
        // The result depends on argument order, so hash(a, b) and hash(b, a) usually differ.
        return Arrays.hashCode(values);
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static boolean allNonNull(Object... objects) {
        // An empty argument list yields false rather than a vacuous true.
        if (objects.length <= 0) {
            return false;
        }

        if (objects.length == 1) {
            return objects[0] != null;
        }

        for (Object obj : objects) {
            if (obj == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first non-null element, or defaultValue when the list is empty or every element
     * is null.
     */
    public static <T> T takeFirstNotNull(T defaultValue, List<T> values) {
        return takeFirst(defaultValue, new NFunc1R<T, Boolean>() {
            @Override
            public Boolean call(T value) {
                return value != null;
            }
        }, values);
    }

    public static <T> T takeFirst(T defaultValue, NFunc1R<T, Boolean> function, List<T> values) {
        if (CollectionExt.isEmpty(values)) {
            return defaultValue;
        }

        for (T value : values) {
            Boolean result = function.call(value);
            // A null predicate result counts as no match, which also avoids unboxing null into a
            // NullPointerException.
            if (result != null && result) {
                return value;
            }
        }

        return defaultValue;
    }
}
