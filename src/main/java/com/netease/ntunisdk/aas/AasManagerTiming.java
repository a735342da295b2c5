/*
 * Runnable that closes the current counting interval. It uploads the live TIMING event with
 * DotTimer's elapsed seconds, then starts a fresh TIMING event at zero seconds, offers it, makes
 * it current and resumes DotTimer. A successful reply for the current role stores the returned
 * roleEnterSN on whatever event is current when the reply arrives, and extends DotTimer by
 * timeLimit.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.BaseResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

final class AasManagerTiming implements Runnable {
    final AasManager manager;

    AasManagerTiming(AasManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        long onlineTime = DotTimer.InstanceHolder.INSTANCE.getElapsedSeconds();
        // Needs manager.currentEvent to be a live TIMING event, since it is used here without a
        // check.
        manager.currentEvent.setOnlineTime(onlineTime);
        manager.eventQueue.upload(manager.currentEvent.copy(), new AntiExecutor.TaskCallback2() {
            @Override
            public void onSuccess(GameEvent event, BaseResult result) {
                AasLog.detailFormatted("timing >>> onFinish", result);
                if (result == null) return;
                if (!manager.isCurrentRoleEvent(event)) return;
                if (event.type != GameEventType.TIMING) return;

                manager.currentEvent.setRoleEnterSN(((AASTimingResult) result).roleEnterSN);
                DotTimer.InstanceHolder.INSTANCE.extend(((AASTimingResult) result).timeLimit);

                manager.callback.onTimingSuccess(event, ((AASTimingResult) result));
            }

            @Override
            public boolean onError(GameEvent event, int code, String result, int e) {
                return manager.handleError(event, code, result, e);
            }
        });

        // Built after the upload call, so the uploaded copy keeps the full interval while the new
        // event starts again at 0.
        final GameEvent newEvent = new GameEvent(GameEventType.TIMING, manager.currentEvent);
        newEvent.setOnlineTime(0l);
        manager.eventQueue.offer(newEvent);
        manager.currentEvent = newEvent;

        DotTimer.InstanceHolder.INSTANCE.resume();
    }
}
