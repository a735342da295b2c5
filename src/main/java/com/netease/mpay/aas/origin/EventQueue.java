/*
 * Keeps game events that wait to be sent, stores them through GameEventStore after each change,
 * and hands them to the shared AntiExecutor. Pending events are held in three views under one lock
 * on EventQueue.class. keyList keeps send order and is what gets stored; keyQueue holds keys not
 * yet handed to the executor; eventMap maps each key to its latest event. upload and init drain
 * keyQueue and send each event. An event leaves keyList and eventMap only when its result, success
 * or error, comes back, so events still in flight stay stored.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.request.AasStatusResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class EventQueue {

    /**
     * Keys waiting to be handed to the executor. The drain loops empty it before any results
     * arrive.
     */
    private final ArrayDeque<String> keyQueue = new ArrayDeque<>();
    /**
     * Ordered keys of each event still waiting for a result. getEvents and the stored copy follow
     * this order.
     */
    private final ArrayList<String> keyList = new ArrayList<>();
    /**
     * Latest event for each key. Offering a key again replaces its event here.
     */
    private final HashMap<String, GameEvent> eventMap = new HashMap<>();

    private final AntiExecutor uploader = AntiExecutor.getInstance();

    /**
     * Sends one event and wraps the callback so the event is removed from the queue on any result.
     * With ignoreDialog set, successful responses are not passed on, but errors still are.
     */
    private void uploadEvent(GameEvent item, boolean ignoreDialog, AntiExecutor.ExecutionCallback callback) {

        if (item == null) {
            return;
        }

        AntiExecutor.ExecutionCallback wrappedCallback = new AntiExecutor.ExecutionCallback() {
            @Override
            public void onSuccess(GameEvent gameEvent, AasStatusResponse response) {
                Logger2.log("left event >>> onFinish", response);
                // pollEvent removes the event only if the map still holds this same instance. A
                // newer event offered under the same key while this one was in flight therefore
                // stays queued.
                pollEvent(gameEvent);
                // A null response comes from a dropped zero-time TIMING event. It is removed, but
                // the caller is not told.
                if(response == null) {
                    return;
                }
                if (ignoreDialog) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(gameEvent, response);
                }
            }

            @Override
            public boolean onError(GameEvent gameEvent, int err, String extra, int extraInt) {
                pollEvent(gameEvent);
                if (callback != null) {
                    return callback.onError(gameEvent, err, extra, extraInt);
                }
                // Without a caller callback, errors report false to the executor.
                return false;
            }
        };

        // The dropped event goes through the success path with a null response, so it still leaves
        // keyList and the stored copy.
        if (item.type == EventType.TIMING && item.onlineTime <= 0) {
            // drop the 0 onlineTime event
            wrappedCallback.onSuccess(item, null);
            return;
        }

        uploader.execute(item, wrappedCallback);
    }

    /**
     * Merges a list into the three views in list order and stores the result once at the end;
     * events with an empty key are skipped. The views are not cleared first, so anything already
     * queued stays ahead of the merged events.
     */
    private void saveEvents(ArrayList<GameEvent> events) {
        synchronized (EventQueue.class) {
            if (events == null || events.isEmpty()) {
                return;
            }

            String key;
            for (GameEvent event : events) {
                key = event.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                // A key already stored is removed from all three views first, as in offer, so a
                // key already polled from keyQueue is not written into keyList a second time.
                if (keyList.contains(key)) {
                    keyList.remove(key);
                    keyQueue.remove(key);
                    eventMap.remove(key);
                }
                keyList.add(key);
                keyQueue.offer(key);
                eventMap.put(key, event);
            }
            GameEventStore.saveEvents(getEvents());
        }
    }

    private GameEvent pollEvent(GameEvent gameEvent) {
        if (gameEvent == null) {
            return null;
        }

        synchronized (EventQueue.class) {
            String key = gameEvent.getKey();
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // This is an identity check: the map entry must be the exact object that was sent, not
            // just one with an equal key.
            if (eventMap.get(key) != gameEvent) {
                return null;
            }

            // keyQueue is left alone because the drain loop already polled this key.
            keyList.remove(key);
            GameEvent pollEvent = eventMap.remove(key);

            Logger2.log("poll from queue >>>", pollEvent);

            GameEventStore.saveEvents(getEvents());

            Logger2.log("poll queue >>> left data:" + this.toString());

            return pollEvent;
        }
    }

    /**
     * Returns a toString snapshot taken before clearing, empties memory and the executor, then
     * stores an empty list.
     */
    public String clearQueue() {

        synchronized (EventQueue.class) {
            String cleared = this.toString();

            Logger2.log("clear queue >>>");

            keyList.clear();
            keyQueue.clear();
            eventMap.clear();
            uploader.clear();

            GameEventStore.saveEvents(getEvents());

            return cleared;
        }
    }

    public void offer(GameEvent item) {
        synchronized (EventQueue.class) {
            if (item == null) {
                return;
            }

            String key = item.getKey();
            if (TextUtils.isEmpty(key)) {
                return;
            }

            // Offering an existing key moves it to the end and replaces its event. For example,
            // keys [a, b] become [b, a] when a is offered again.
            if (keyList.contains(key)) {
                keyList.remove(key);
                keyQueue.remove(key);
                eventMap.remove(key);
            }

            Logger2.log("offer queue >>>", item);

            keyList.add(key);
            keyQueue.offer(key);
            eventMap.put(key, item);

            GameEventStore.saveEvents(getEvents());

            Logger2.log("offer queue >>> left data:" + this.toString());
        }
    }

    public void upload(GameEvent item, final AntiExecutor.ExecutionCallback callback) {

        Logger2.log("upload queue >>>", item);

        if (item == null) {
            return;
        }

        // Only these three types are queued and stored. Any other type goes straight to the
        // executor at the end of this method and is never queued.
        if ((item.type == EventType.TIMING) || (item.type == EventType.QUIT) || (item.type == EventType.ENTER)) {

            // The event is queued first, so it is stored even if sending fails. The loop below
            // then sends it along with any earlier keys still waiting.
            offer(item);

            String key;
            GameEvent event;
            while (true) {
                // The queue is polled under the lock. An empty queue returns null, and
                // TextUtils.isEmpty then ends the loop.
                synchronized (EventQueue.class) {
                    key = keyQueue.poll();
                    event = TextUtils.isEmpty(key) ? null : eventMap.get(key);
                }
                if (TextUtils.isEmpty(key)) {
                    break;
                }
                if (event == null) {
                    continue;
                }

                // The key has already left keyQueue, so another drain running at the same time
                // will not send this event a second time.
                uploadEvent(event, false, callback);
            }

            return;
        }

        uploader.execute(item, new AntiExecutor.ExecutionCallback() {
            @Override
            public void onSuccess(GameEvent gameEvent, AasStatusResponse response) {
                if (callback != null) {
                    callback.onSuccess(gameEvent, response);
                }
            }

            @Override
            public boolean onError(GameEvent gameEvent, int err, String extra, int extraInt) {
                if (callback != null) {
                    return callback.onError(gameEvent, err, extra, extraInt);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the stored session log so that each ENTER kept has a closing QUIT, stores it, and
     * sends it all with ignoreDialog set, so only errors reach the callback.
     */
    public void init(AntiExecutor.ExecutionCallback callback) {

        Logger2.log("EventQueue init");

        ArrayList<GameEvent> orignalList = GameEventStore.loadEvents();
        ArrayList<GameEvent> fixedList = new ArrayList<>();

        GameEvent previous = null;
        GameEvent current;

        for (int i = 0, l = orignalList.size(); i < l; i++) {
            current = orignalList.get(i);

            // For example, [ENTER, TIMING, ENTER, QUIT] keeps [ENTER, TIMING], and the step after
            // the loop then turns that TIMING into a QUIT.
            if (current.type == EventType.ENTER && i != 0) {
                // stop at an enter event that is not the first one
                break;
            }

            // Restored QUIT events get quit reason 1, the same value given to the QUIT events made
            // below.
            if (current.type == EventType.QUIT) {
                current.setQuitReason(1);
            }

            // When previous.isRelevant(current) is false, the run before current is closed. An
            // ENTER gets a new QUIT built from it with online time 0, and a TIMING is turned into
            // a QUIT in place.
            if (previous != null && !previous.isRelevant(current)) {
                if (previous.type == EventType.ENTER) {
                    GameEvent quitEvent = new GameEvent(EventType.QUIT, previous);
                    quitEvent.setOnlineTime(0L);

                    fixedList.add(quitEvent);

                } else if (previous.type == EventType.TIMING) {
                    // Removing and re-adding keeps the converted event at the end, where it
                    // already sat as the last item added.
                    fixedList.remove(previous);

                    previous.type = EventType.QUIT;
                    previous.setQuitReason(1);

                    fixedList.add(previous);
                }
            }

            fixedList.add(current);

            previous = current;
        }

        // The last event is closed the same way, so a lone [ENTER] becomes [ENTER, QUIT] with
        // online time 0. That QUIT is still sent, because the zero-time drop in uploadEvent
        // applies only to TIMING.
        if (previous != null) {
            if (previous.type == EventType.ENTER) {
                GameEvent quitEvent = new GameEvent(EventType.QUIT, previous);
                quitEvent.setOnlineTime(0L);

                fixedList.add(quitEvent);

            } else if (previous.type == EventType.TIMING) {
                fixedList.remove(previous);

                previous.type = EventType.QUIT;
                previous.setQuitReason(1);

                fixedList.add(previous);
            }
        }

        saveEvents(fixedList);

        String key;
        GameEvent event;
        while (true) {
            synchronized (EventQueue.class) {
                key = keyQueue.poll();
                event = TextUtils.isEmpty(key) ? null : eventMap.get(key);
            }
            if (TextUtils.isEmpty(key)) {
                break;
            }
            if (event == null) {
                continue;
            }

            uploadEvent(event, true, callback);
        }
    }

    /**
     * Builds a new list in keyList order and skips keys without an event. Each call from this
     * class is made while holding the lock.
     */
    public ArrayList<GameEvent> getEvents() {
        ArrayList<GameEvent> result = new ArrayList<>();

        String key;
        GameEvent item;
        for (String aKeyList : keyList) {
            key = aKeyList;

            item = eventMap.get(key);
            if (item == null) {
                continue;
            }

            result.add(item);
        }
        return result;
    }

    /**
     * Empties memory and the executor but writes nothing to GameEventStore, so the last stored
     * list stays for a later init to load.
     */
    public void reset() {
        uploader.clear();
        synchronized (EventQueue.class) {
            keyQueue.clear();
            keyList.clear();
            eventMap.clear();
        }
    }

    @Override
    public String toString() {
        // The log form is ALL:[keyList],cache[keyQueue],size=<map size>.
        return new StringBuffer("ALL:")
                .append(keyList.toString())
                .append(",cache")
                .append(keyQueue.toString())
                .append(",size=").append(eventMap.size()).toString();
    }
}
