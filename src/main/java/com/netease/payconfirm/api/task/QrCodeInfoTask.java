/*
 * Runs a prepared QrCodeRequest through BaseTask, letting the caller choose clientData and scene.
 */
package com.netease.payconfirm.api.task;

import com.netease.payconfirm.api.base.BaseTask;
import com.netease.payconfirm.api.base.RequestListener;
import com.netease.payconfirm.api.request.QrCodeRequest;
import com.netease.payconfirm.api.result.QrCodeResult;

public final class QrCodeInfoTask extends BaseTask<QrCodeResult> {
    public QrCodeInfoTask(QrCodeRequest request, RequestListener<QrCodeResult> listener) {
        super(request, listener);
    }
}
