/*
 * Reports an executor's refusal of a BackgroundTask future whose second worker parameter is a
 * DeviceInfoUploader.Info, filing error -81 under that Info's product. Tasks of any other shape,
 * or with no product, are ignored.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import java.util.concurrent.ThreadPoolExecutor;

public class UtmExecutorReporter extends RejectionHandler {
    @Override
    public void onRejected(Runnable task, ThreadPoolExecutor executor) {
        if (!(task instanceof BackgroundTask.TaskFuture)) {
            return;
        }
        BackgroundTask.TaskFuture future = (BackgroundTask.TaskFuture) task;
        Object[] params = future.worker.params;

        // The Info object is read from index 1, so fewer than two parameters leaves nothing to
        // attribute.
        if (params == null || params.length < 2) {
            return;
        }

        Object item = params[1];
        if (!(item instanceof DeviceInfoUploader.Info)) {
            return;
        }

        DeviceInfoUploader.Info wrap = (DeviceInfoUploader.Info) item;
        String product = wrap.getProduct();

        if (TextUtils.isEmpty(product)) {
            return;
        }

        ErrorReport report = ErrorReport.forProduct(product)
                .setErrorCode(-81);
        report.message = executor.toString();
        // Here the function field holds a fixed endpoint string rather than a task name.
        report.function = "https://stats.example/urs/__utm.gif";
        report.report(null);
    }
}
