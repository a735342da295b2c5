/*
 * Builds an init report on the caller's thread, then encodes it with Codec and sends it through
 * Transport on NTESCSDevice's executor, so init returns before the send happens.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reports the SDK's start (package, SDK level) to the report URL; without a URL nothing is sent.
 */
final class Reporter {
    private final Transport transport;
    private final Codec codec;

    Reporter(Transport transport, Codec codec) {
        this.transport = transport;
        this.codec = codec;
    }

    void init(Context context, final String url, String product, String extra) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Building the JSON can throw org.json's checked exception, which init passes on to its
        // caller; nothing is queued in that case.
        final JSONObject report = new JSONObject().put("event", "init").put("package", context.getPackageName())
                .put("sdk", Build.VERSION.SDK_INT).put("product", product).put("extra", extra);
        NTESCSDevice.executor.execute(new Runnable() {
            @Override
            public void run() {
                transport.send(url, codec.encode(report));
            }
        });
    }
}
