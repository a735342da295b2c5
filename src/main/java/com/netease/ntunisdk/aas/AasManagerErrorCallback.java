/*
 * Upload callback that ignores successful replies and sends every error to manager.handleError,
 * returning its answer on whether the error was handled.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.request.BaseResult;

final class AasManagerErrorCallback implements AntiExecutor.TaskCallback2 {
    final AasManager manager;

    AasManagerErrorCallback(AasManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(GameEvent event, BaseResult result) {
    }

    @Override
    public boolean onError(GameEvent event, int code, String result, int e) {
        return manager.handleError(event, code, result, e);
    }
}
