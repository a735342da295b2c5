/*
 * Turns an executor's refusal of a ReportTask into an error report with code -81 for that task's
 * product; other task types and tasks with no product are ignored.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorRejectionReporter extends RejectionHandler {
    @Override
    public void onRejected(Runnable task, ThreadPoolExecutor executor) {
        if (!(task instanceof ReportTask)) {
            return;
        }
        ReportTask reportTask = (ReportTask) task;
        String function = reportTask.function;
        String product = reportTask.product;

        if (TextUtils.isEmpty(product)) {
            return;
        }
        ErrorReport report = ErrorReport.forProduct(product)
                .setErrorCode(-81);
        // ThreadPoolExecutor.toString gives the pool's state, sizes and task counts, which become
        // the message.
        report.message = executor.toString();
        report.function = function;
        report.report(null);
    }
}
