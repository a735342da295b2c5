/*
 * Process-wide broadcast point that passes each JSON message to every registered UiKitCallback, in
 * the order they were added. Listeners may remove themselves while being notified, as
 * TipDialogUtil does, because a removal requested during notifyListeners is queued in
 * pendingRemoval and applied after the loop.
 */
package com.netease.ntunisdk.unifix.util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class UiKitCallbackHub {

    /**
     * volatile lets the double-checked lazy init in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile UiKitCallbackHub instance = null;

    public static UiKitCallbackHub getInstance() {
        if (UiKitCallbackHub.instance == null) {
            synchronized (UiKitCallbackHub.class) {
                if (UiKitCallbackHub.instance == null) {
                    UiKitCallbackHub.instance = new UiKitCallbackHub();
                }
            }
        }
        return UiKitCallbackHub.instance;
    }

    public interface UiKitCallback {
        void onCallback(JSONObject content);
    }

    private final List<UiKitCallback> listeners = new LinkedList<>();
    // Removals are deferred until the current notification pass is over
    private final List<UiKitCallback> pendingRemoval = new LinkedList<>();
    /**
     * True only while the loop in notifyListeners runs; removeListener reads it to choose between
     * direct and deferred removal.
     */
    private boolean notifying = false;

    public final void addListener(UiKitCallback listener) {
        // There is no duplicate check: a listener added twice is notified twice and needs two
        // removals.
        this.listeners.add(listener);
    }

    public final void notifyListeners(JSONObject content) {
        Logger2.debug("UiKitCallbackListener", "notifyListener content: " + content.toString());
        notifying = true;
        // A copy, so a listener added by a callback hears from the next notification on
        for (UiKitCallback listener : new LinkedList<>(this.listeners)) {
            if (listener != null) {
                listener.onCallback(content);
            } else {
                Logger2.debug("UiKitCallbackListener", "failed to callback: " + content.toString());
            }
        }
        notifying = false;

        if (pendingRemoval.size() > 0) {
            for (UiKitCallback listener : pendingRemoval) {
                listeners.remove(listener);
            }
            pendingRemoval.clear();
        }
    }

    public final void removeListener(UiKitCallback listener) {
        if (notifying) {
            this.pendingRemoval.add(listener);
        } else {
            this.listeners.remove(listener);
        }
    }
}
