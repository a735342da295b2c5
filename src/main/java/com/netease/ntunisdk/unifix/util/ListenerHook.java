/*
 * Swaps the listener held by the DownloadProxy singleton for the given one, using reflection on
 * its private mListener field. The swap only happens when a listener is already set. A null field
 * is left as it is and only logged. Any reflection failure, such as a missing field, is logged and
 * swallowed, so the caller gets no sign of whether the swap took place.
 */
package com.netease.ntunisdk.unifix.util;

import com.netease.downunifix.downloader.DownloadProxy;
import com.netease.downunifix.listener.DownloadListener;

import java.lang.reflect.Field;

public class ListenerHook {

    private static final String tag = ListenerHook.class.getSimpleName();
    public static void injectListener(DownloadListener listener) {
        try {
            DownloadProxy proxy = DownloadProxy.getInstance();
            Class<?> downloadProxyClass = proxy.getClass();
            Field listenerField = downloadProxyClass.getDeclaredField("mListener");
            listenerField.setAccessible(true);
            Object origin = listenerField.get(proxy);
            if (origin != null) {
                Logger2.debug(tag, "setListener -> set mListener");
                listenerField.set(proxy, listener);
            }else {
                Logger2.debug(tag, "setListener -> mListener is null");
            }

        } catch (Exception e) {
            if (Logger2.debugEnabled) {
                e.printStackTrace();
            }
            Logger2.error(tag, "setListener -> " + e.getMessage());
        }
    }
}
