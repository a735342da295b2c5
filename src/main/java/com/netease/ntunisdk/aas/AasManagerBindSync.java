/*
 * Runnable that closes the live session as a QUIT with reason 4 when the sdkUid it was given
 * differs from the live session's, then queries the server for that account's real-name status.
 * The two uploads are chained, so the QUERY is sent only after the QUIT succeeds. The values
 * captured at construction are written to the role only if the query succeeds while no ENTER is
 * pending. Failures at either step go to manager.handleError.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.request.BaseResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

final class AasManagerBindSync implements Runnable {
    final AasManager manager;
    final String sdkUid;
    final long onlineTime;
    final String platform, username;
    final boolean needAas;
    final int realNameStatus;

    AasManagerBindSync(AasManager manager, String sdkUid, long onlineTime, String platform, String username, boolean needAas, int realNameStatus) {
        this.manager = manager;
        this.sdkUid = sdkUid;
        this.onlineTime = onlineTime;
        this.platform = platform;
        this.username = username;
        this.needAas = needAas;
        this.realNameStatus = realNameStatus;
    }

    @Override
    public void run() {
        synchronized (AasManager.class) {
            // Needs manager.currentEvent to be non-null. The same sdkUid means nothing changed, so
            // the session is left running.
            if (TextUtils.equals(sdkUid, manager.currentEvent.sdkUid)) return;

            final GameEvent event;
            // A TIMING session is converted in place, using the online time given at construction.
            // An ENTER session gets a new QUIT with zero time, which replaces currentEvent. Either
            // way currentEvent stays a QUIT afterward, so onTick stops offering and isEntering
            // gives false.
            if (manager.currentEvent.type == GameEventType.TIMING) {
                manager.currentEvent.type = GameEventType.QUIT;
                manager.currentEvent.onlineTime = onlineTime;
                event = manager.currentEvent;
            } else {
                event = new GameEvent(GameEventType.QUIT, manager.currentEvent);
                event.setOnlineTime(0);
                manager.currentEvent = event;
            }
            event.setQuitReason(4);

            manager.eventQueue.upload(event.copy(), new AntiExecutor.TaskCallback2() {
                @Override
                public void onSuccess(GameEvent event, BaseResult result) {
                    AasLog.detailFormatted("syncGameRoleStatusOnBind#quit >>> onFinish", event, result);

                    // The QUERY pairs the role's udid and loginChannel with the new sdkUid and the
                    // manager's current clientLoginSn.
                    manager.eventQueue.upload(new GameEvent(GameEventType.QUERY, manager.role.udid, sdkUid, manager.role.loginChannel, manager.clientLoginSn, platform, username), new AntiExecutor.TaskCallback2() {
                        @Override
                        public void onSuccess(GameEvent event, BaseResult result) {
                            AasLog.detailFormatted("syncGameRoleStatusOnBind#query >>> onFinish", event, result);

                            // Results are applied only if no new ENTER has started and the live
                            // event still carries a different sdkUid.
                            if (!manager.isEntering() && !TextUtils.equals(sdkUid, manager.currentEvent.sdkUid)) {
                                manager.role.sdkUid = sdkUid;
                                manager.role.isNeedAAS = needAas;
                                manager.role.setRealNameStatus(realNameStatus);
                                manager.callback.onQuerySuccess(event, result);
                            }
                        }

                        @Override
                        public boolean onError(GameEvent event, int code, String result, int e) {
                            return manager.handleError(event, code, result, e);
                        }
                    });
                }

                @Override
                public boolean onError(GameEvent event, int code, String result, int e) {
                    return manager.handleError(event, code, result, e);
                }
            });
        }
    }
};
