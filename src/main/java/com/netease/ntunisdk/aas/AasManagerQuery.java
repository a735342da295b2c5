/*
 * Runnable that uploads a QUERY built from the manager's role and passes any non-null reply to
 * callback.onQuerySuccess. Errors go to handleError.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.request.BaseResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

final class AasManagerQuery implements Runnable {
    final AasManager manager;

    AasManagerQuery(AasManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AasLog.debug("onQuery >>> init done, ready to execute");

        // manager.role is read when the task runs, not when it is constructed.
        GameEvent event = new GameEvent(GameEventType.QUERY, manager.role);
        manager.eventQueue.upload(event, new AntiExecutor.TaskCallback2() {
            @Override
            public void onSuccess(GameEvent event, BaseResult result) {
                AasLog.detailFormatted("onQuery >>> onFinish", result);
                if (null == result) return;

                manager.callback.onQuerySuccess(event, result);
            }

            @Override
            public boolean onError(GameEvent event, int code, String result, int e) {
                return manager.handleError(event, code, result, e);
            }
        });
    }
}
