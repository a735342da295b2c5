/*
 * Keeps timing, enter and quit events by key until their upload finishes, persisting the list
 * after every change so restore can reload it. keys holds every held key in arrival order, events
 * maps keys to events, and cacheOrder holds the keys not yet handed to AntiExecutor. upload offers
 * the event and then drains cacheOrder, sending each event through uploadOne; when its request
 * reports back, removeEvent drops it unless the same key was offered again meanwhile. Other event
 * types skip the cache and go straight to the executor. The three collections are guarded by the
 * GameEventQueue class lock, shared by every instance.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.request.BaseResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

// GameEventQueue 负责事件缓存队列，包括事件的放入和取出和存储
public class GameEventQueue {

    /**
     * Polling a key from here marks its event as in flight; the key stays in keys and events until
     * the upload reports back.
     */
    final ArrayDeque<String> cacheOrder = new ArrayDeque<>();
    /**
     * Arrival order, which is the order of the persisted snapshot.
     */
    final ArrayList<String> keys = new ArrayList<>();
    final HashMap<String, GameEvent> events = new HashMap<>();
    /**
     * The process-wide singleton, so its task queue is not private to this object.
     */
    final AntiExecutor executor = AntiExecutor.getInstance();

    // 按事件的 Key 从队列中取出事件，Key 为空则忽略
    private GameEvent removeEvent(GameEvent event) {
        // Called when an upload reports back; returns the removed event, or null when the key is
        // empty or still queued.
        if (event == null) return null;
        synchronized (GameEventQueue.class) {
            final String key = event.getKey();
            if (TextUtils.isEmpty(key)) return null;
            // A key waiting in cacheOrder again belongs to a newer offer, so it is kept.
            if (cacheOrder.contains(key)) return null;
            keys.remove(key);
            event = events.remove(key);
            AasLog.detailFormatted("poll from queue >>>", event);
            // Persists the rest, so a later restore no longer brings back the finished event.
            GameEventStore.saveGameEvents(snapshot());
            AasLog.detail("poll queue >>> left data:" + GameEventQueue.this.toString());
            return event;
        }
    }

    /**
     * Events in keys order, skipping keys with no stored event; this is the list written to
     * GameEventStore.
     */
    private ArrayList<GameEvent> snapshot() {
        ArrayList<GameEvent> evts = new ArrayList<>();
        for (String key : keys) {
            GameEvent e = events.get(key);
            if (e != null) evts.add(e);
        }
        return evts;
    }

    // clearAll 负责数据的清空
    public final String clearAll() {
        synchronized (GameEventQueue.class) {
            // Captured before clearing, so the caller gets a description of what was dropped.
            String info = GameEventQueue.this.toString();
            AasLog.debug("clear queue >>>");
            keys.clear();
            cacheOrder.clear();
            events.clear();
            // Also empties the shared executor queue, including events that were never cached
            // here.
            executor.clear();
            GameEventStore.saveGameEvents(snapshot());
            return info;
        }
    }

    public final void offer(GameEvent event) {
        synchronized (GameEventQueue.class) {
            if (event == null) return;
            final String key = event.getKey();
            if (TextUtils.isEmpty(key)) return;
            // A re-offered key is removed and appended, so the newer event replaces the old one
            // and moves to the end: keys [a,b] plus a gives [b,a].
            if (keys.contains(key)) {
                keys.remove(key);
                cacheOrder.remove(key);
                events.remove(key);
            }
            AasLog.detailFormatted("offer queue >>>", event);
            keys.add(key);
            cacheOrder.offer(key);
            events.put(key, event);
            GameEventStore.saveGameEvents(snapshot());
            AasLog.detail("offer queue >>> left data:" + GameEventQueue.this.toString());
        }
    }

    // upload 负责根据事件的类型来执行消息的上传
    public final void upload(GameEvent event, final AntiExecutor.TaskCallback2 callback) {
        AasLog.detail("upload queue >>>" + event);
        if (event == null) return;
        // Only these three types are cached and persisted.
        if (event.type == GameEventType.TIMING //计时
                || event.type == GameEventType.QUIT //角色退出
                || event.type == GameEventType.ENTER //角色进入
        ) {
            offer(event);
            // Drains every waiting key, including ones left by earlier calls or by restore; poll
            // returns null on an empty deque, which ends the loop.
            while (true) {
                final GameEvent evt;
                synchronized (GameEventQueue.class) {
                    final String eKey = cacheOrder.poll();
                    if (TextUtils.isEmpty(eKey)) return;
                    evt = events.get(eKey);
                }
                // Null when the key has no stored event.
                if (evt != null) {
                    uploadOne(evt, false, callback);
                }
            }
        } else {
            // Uncached events only forward the callbacks; with no callback, errors return false so
            // the executor moves on.
            executor.submit(event, new AntiExecutor.TaskCallback2() {

                @Override
                public void onSuccess(GameEvent event, BaseResult result) {
                    if (null != callback) callback.onSuccess(event, result);
                }

                @Override
                public boolean onError(GameEvent event, int requestCategory, String errorMessage, int errorCode) {
                    if (null != callback) return callback.onError(event, requestCategory, errorMessage, errorCode);
                    return false;
                }
            });
        }
    }

    /**
     * Removes the event from the cache once it reports back, on success or error, so a failed
     * event is not resent from here. silent suppresses the caller's success callback but not its
     * error callback.
     */
    final void uploadOne(final GameEvent event, final boolean silent, final AntiExecutor.TaskCallback2 callback) {
        if (event == null) return;
        AntiExecutor.TaskCallback2 cb = new AntiExecutor.TaskCallback2() {
            @Override
            public void onSuccess(GameEvent e, BaseResult result) {
                removeEvent(e);
                // A null result means no request answered for this event (discarded by the
                // executor or completed locally below), so the caller is not told.
                if (result == null) return;
                if (silent) return;
                if (null != callback) callback.onSuccess(e, result);
            }

            @Override
            public boolean onError(GameEvent e, int requestCategory, String errorMessage, int errorCode) {
                removeEvent(e);
                if (null != callback) return callback.onError(e, requestCategory, errorMessage, errorCode);
                return false;
            }
        };
        // A timing event with zero or negative online time is completed locally: removed from the
        // cache with no request.
        if (event.type == GameEventType.TIMING //计时
                && event.onlineTime <= 0) {
            cb.onSuccess(event, null);
            return;
        }
        executor.submit(event, cb);
    }

    // restore 负责将事件列表恢复到队列中
    final void restore(ArrayList<GameEvent> array) {
        synchronized (GameEventQueue.class) {
            // An empty list returns without writing the store.
            if (array.isEmpty()) return;
            for (GameEvent event : array) {
                String key = event.getKey();
                if (!TextUtils.isEmpty(key)) {
                    // An existing key is replaced only when it is both held and still waiting;
                    // restored keys join cacheOrder so the next upload sends them.
                    if (keys.contains(key) && cacheOrder.contains(key)) {
                        keys.remove(key);
                        cacheOrder.remove(key);
                        events.remove(key);
                    }
                    keys.add(key);
                    cacheOrder.offer(key);
                    events.put(key, event);
                }
            }
            GameEventStore.saveGameEvents(snapshot());
        }
    }

    @Override
    public String toString() {
        // Used in log lines and as clearAll's return value.
        StringBuffer info = new StringBuffer();
        info.append("ALL:");
        info.append(keys.toString());
        info.append(",cache");
        info.append(cacheOrder.toString());
        info.append(",size=");
        info.append(events.size());
        return info.toString();
    }
}
