/*
 * Queue of pending payment-confirmation events, with one confirmation dialog shown for them one at
 * a time. addEvent appends an event id and then either notifies the game or calls showNextEvent.
 * showNextEvent fetches QR info for the head event and has the host callback build a dialog, or
 * cancels that event and tries the next. Dismissing the dialog, from the button listener or from
 * cancelEvent, removes the current event and shows the next. ConfirmApi writes activity, callback
 * and the flags; most methods lock the instance, and the dialog itself is shown on the UI thread.
 */
package com.netease.payconfirm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;

import com.netease.payconfirm.api.base.ApiCallback;
import com.netease.payconfirm.api.base.ApiResponse;
import com.netease.payconfirm.api.request.QrCodeRequest;
import com.netease.payconfirm.api.result.EventCountResult;
import com.netease.payconfirm.api.result.QrCodeResult;
import com.netease.payconfirm.api.result.StatusResult;
import com.netease.payconfirm.api.task.CancelEventTask;
import com.netease.payconfirm.api.task.ConfirmEventTask;
import com.netease.payconfirm.api.task.QrCodeInfoTask;
import com.netease.payconfirm.widget.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventManager {
    private static volatile EventManager instance;

    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }


    /**
     * Set by ConfirmApi.init; callback is used without a null check, so init must run before
     * events are shown.
     */
    Activity activity;
    ConfirmCallback callback;
    boolean initialized = false;
    boolean inBackground = false;

    /**
     * Keeps arrival order for the queue, while eventMap keeps each id's origin for the confirm
     * request.
     */
    private final List<String> pendingEvents = new ArrayList<>();
    private final Map<String, EventEntry> eventMap = new ConcurrentHashMap<>();

    /**
     * Id of the event whose dialog is up; while it is non-null, showConfirmDialog refuses a second
     * dialog.
     */
    private String currentEventId = null;
    ConfirmDialogInterface dialog = null;

    private EventManager() {
    }

    // 对dialog.dismiss的封装，dialog dismiss以后会自动弹出另外一个event
    private synchronized void dismissDialog(Dialog current) {
        // hasActiveDialog may clear stale state, in which case there is nothing to dismiss.
        if (!hasActiveDialog()) {
            Logger2.debug("EventManager", "当前未显示弹框");
            return;
        }
        // A dialog other than the recorded one is dismissed too, and the recorded one is still
        // dismissed below.
        if (dialog.getDialog() != current) {
            Logger2.warn("EventManager", "当前显示的弹框与记录的弹框不一致");
            current.dismiss();
        }
        dialog.dismiss();
        dialog = null;
        removeEvent(currentEventId);
        currentEventId = null;
        // Chains straight to the next queued event.
        showNextEvent();
    }

    private synchronized void showConfirmDialog(String eventId, final String content) {
        // Before init the call returns without setting currentEventId, so the event stays queued.
        if (activity == null) {
            return;
        }
        if (currentEventId != null) {
            Logger2.debug("EventManager", "当前已显示弹框，不可再次调用");
            return;
        }
        // Set before the dialog is built, so an overlapping call returns at the check above.
        currentEventId = eventId;
        final String mConfirmText = activity.getString(R.string.netease_push_manage__ok);
        final String mCancelText = activity.getString(R.string.netease_push_manage__cancel);

        //如果顶层activity是可用，就用其生成dialog
        Activity topActivity = callback.getTopActivity();
        Activity showActivity = activity;
        if (topActivity != null) {
            // canUse is true when the top activity is finishing or, on API 17 and later,
            // destroyed. Only a live top activity replaces the one given to init.
            boolean canUse = topActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && topActivity.isDestroyed();
            if (!canUse) {
                showActivity = topActivity;
            }
        }

        final ConfirmDialogInterface shown = callback.obtainConfirmDialog(showActivity);
        dialog = shown;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                synchronized (EventManager.this) {
                    // If the dialog was cleared or replaced before this runnable ran, the stale
                    // one is not shown.
                    if (dialog != shown) {
                        return;
                    }
                    shown.setDialogContent(content);
                    shown.setBtnText(mCancelText, mConfirmText);
                    shown.setListener(dialogListener);
                    shown.show();
                }
            }
        });
    }

    private synchronized void removeEvent(String eventId) {
        pendingEvents.remove(eventId);
        eventMap.remove(eventId);
    }

    private synchronized void putEvent(String eventId, String eventFrom) {
        pendingEvents.add(eventId);
        eventMap.put(eventId, new EventEntry(eventId, eventFrom));
    }

    public final synchronized void cancelEvent(final String eventId) {
        removeEvent(eventId);
        // The dialog is dismissed only when the cancelled id is the one being shown.
        if (hasActiveDialog() && TextUtils.equals(eventId, currentEventId)) {
            dismissDialog(dialog.getDialog());
        }
    }

    public final synchronized void addEvent(String eventId, String eventFrom) {
        Logger2.debug(String.format("Enter addEvent, eventId = %s, eventFrom = %s", eventId, eventFrom));
        // Only origin "3" is dropped in the background; pulled events ("4") still enter the queue.
        if (inBackground && "3".equals(eventFrom)) {
            Logger2.debug("receive eventId in background, ignore");
            return;
        }
        // Duplicate ids are ignored, so each id is queued once.
        if (pendingEvents.contains(eventId)) {
            Logger2.warn("event has been in the queue, addEvent ignore");
            return;
        }
        putEvent(eventId, eventFrom);
        // While a dialog is up the event just waits; dismissDialog will show it next.
        if (!hasActiveDialog()) {
            // 有配置需notify game
            if (Config.getInstance().isNotifyGameMode()) {
                Logger2.debug("EventManager", "Enter notifyGame");
                callback.notifyGameEventReached();
            } else {
                showNextEvent();
            }
        } else {
            Logger2.warn("dialog is showing, notifyNewEventArrived ignore");
        }
    }

    /**
     * Looks at the head event without removing it; the head is removed only when it is cancelled
     * or its dialog is dismissed. A non-confirmable QR type or a failure cancels it, and the next
     * event is looked at.
     */
    final synchronized void showNextEvent() {
        if (pendingEvents.isEmpty()) {
            return;
        }
        // Reads the head without removing it.
        final String eventId = pendingEvents.get(0);
        QrCodeRequest request = new QrCodeRequest(eventId);
        new QrCodeInfoTask(request, new ApiCallback<QrCodeResult>() {

            @Override
            public void onResult(final ApiResponse<QrCodeResult> response) {
                if (response.success && response.data != null && response.data.qrCodeType == 0) {
                    showConfirmDialog(eventId, response.data.qrCodeText);
                } else {
                    // an event handled elsewhere meanwhile gives way to the next one
                    cancelEvent(eventId);
                    // cancelEvent removed the head, so this moves on; the chain ends when the
                    // queue is empty.
                    showNextEvent();
                }
            }
        }).execute();
    }

    final boolean hasActiveDialog() {
        // A current id without a showing dialog counts as stale. The state is cleared and false is
        // returned, and this also covers a dialog that is created but not yet shown on the UI
        // thread.
        boolean hasEventId = !TextUtils.isEmpty(currentEventId);
        boolean dialogShowing = dialog != null && dialog.isShowing();
        if (hasEventId && !dialogShowing) {
            currentEventId = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return false;
        }
        return hasEventId;
    }

    final DialogStatusChangedListener dialogListener = new DialogStatusChangedListener() {

        @Override
        public void onCancel(Dialog dialog) {
            Logger2.debug("onCancel clicked");
            // Reads currentEventId when the button is clicked. The dialog closes at once without
            // waiting for the reply, and a failure only shows a toast.
            CancelEventTask request = new CancelEventTask(currentEventId, new ApiCallback<EventCountResult>() {

                @Override
                public void onResult(final ApiResponse<EventCountResult> response) {
                    if (!response.success) {
                        callback.showToast(activity, response.message);
                    }
                }
            });
            request.execute();
            dismissDialog(dialog);
        }

        @Override
        public void onConfirm(final Dialog dialog) {
            Logger2.debug("onConfirm clicked");
            // If the entry is already gone, "unknown" is sent as the origin.
            EventEntry entry = eventMap.get(currentEventId);
            ConfirmEventTask request = new ConfirmEventTask(currentEventId, "",
                    entry == null ? "unknown" : entry.eventFrom, new ApiCallback<StatusResult>() {

                @Override
                public void onResult(final ApiResponse<StatusResult> response) {
                    if (response.success) {
                        dismissDialog(dialog);
                    } else {
                        // Codes 1500 and 1501 close the dialog as well; any other failure keeps it
                        // open for another try.
                        if (response.code == 1500 || response.code == 1501) {
                            if (!TextUtils.isEmpty(response.message)) {
                                callback.showToast(activity, response.message);
                            }
                            dismissDialog(dialog);
                        } else {
                            callback.showToast(activity, response.message);
                        }
                    }
                }
            });
            request.execute();
        }

    };


    /**
     * Holds the origin of each queued id; only eventFrom is read.
     */
    static final class EventEntry {
        private String eventId;
        String eventFrom;

        private EventEntry(String eventId, String eventFrom) {
            this.eventId = eventId;
            this.eventFrom = eventFrom;
        }
    }

}
