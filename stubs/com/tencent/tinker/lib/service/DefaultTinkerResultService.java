// Stand-in for Tinker's DefaultTinkerResultService (hot-patch SDK, not on Maven Central): the service that receives a patch result.
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

public class DefaultTinkerResultService extends IntentService {

    public static final String RESULT_EXTRA = "result_extra";

    public DefaultTinkerResultService() {
        super("DefaultTinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        a(intent == null ? null : (c.k.a.d.g.a_2) intent.getSerializableExtra(RESULT_EXTRA));
    }

    /**
     * Called with the result of a patch run (null when none was sent).
     */
    public void a(c.k.a.d.g.a_2 result) {
    }
}
