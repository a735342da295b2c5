package com.netease.loginapi.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;

/**
 * Small helpers shared by the login SDK.
 */
public class Commons {

    /**
     * Fills a new T from a query string such as "a=1&b=x": each key sets the declared field of the
     * same name (String, int, long or boolean); unknown keys are skipped. Returns null when T
     * can't be made.
     */
    public static <T> T fromUrlQuery(String query, Class<T> type) {
        try {
            T target = type.getDeclaredConstructor().newInstance();
            if (query == null) {
                return target;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                Field field;
                try {
                    field = type.getDeclaredField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                if (fieldType == String.class) {
                    field.set(target, value);
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(target, Integer.valueOf(value));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    field.set(target, Long.valueOf(value));
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    field.set(target, Boolean.valueOf(value));
                }
            }
            return target;
        } catch (Exception e) {
            return null;
        }
    }

    /** "true"/"1" and "false"/"0" (any case); anything else gives the default. */
    public static boolean asBool(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String v = value.trim();
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return false;
        }
        return defaultValue;
    }

    public static String getHostIP(String host) {
        return getHostIP(host, 1000L);
    }

    /** The host's address, or "" when it does not resolve within the time (ms). */
    public static String getHostIP(final String host, long timeoutMs) {
        java.util.concurrent.FutureTask<String> lookup = new java.util.concurrent.FutureTask<>(
                new java.util.concurrent.Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return java.net.InetAddress.getByName(host).getHostAddress();
                    }
                });
        new Thread(lookup, "urs-host-ip").start();
        try {
            return lookup.get(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            lookup.cancel(true);
            return "";
        }
    }

    public static <T> boolean inArray(T item, T[] items) {
        if (items == null) {
            return false;
        }
        for (T t : items) {
            if (t == null ? item == null : t.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
