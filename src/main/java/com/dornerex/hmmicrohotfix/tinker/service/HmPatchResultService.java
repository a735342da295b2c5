/*
 * Receives the patch-loading result from the Tinker result service, logs it, hands it with the
 * application context to HotfixManager, and then kills the patch service process.
 */
package com.dornerex.hmmicrohotfix.tinker.service;

import c.h.a.HotfixLog;
import c.h.a.HotfixManager;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

public class HmPatchResultService extends DefaultTinkerResultService {

    // 重写父类 DefaultTinkerResultService 的补丁结果回调，才能收到补丁加载的相关回调
    @Override
    public void onPatchResult(final PatchResult result) {
        // A null result is only logged; nothing is forwarded and the patch process is not killed.
        if (result == null) {
            HotfixLog.e("HmPatchResultService SampleResultService received null result!!!!");
            return;
        }

        HotfixLog.i("HmPatchResultService SampleResultService receive result: " + result.toString());

        HotfixManager.getInstance().onPatchResult(result, getApplicationContext());

        // The patch service process is killed last, only after the result has been forwarded.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
    }

}
