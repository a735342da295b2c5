/*
 * Asks the server for the contract sign state of a QR code under the session's account and maps
 * the answer's height and width to one of four states. A height of 1 means signed; otherwise the
 * width picks not scanned, scanned or expired.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.QrcodeContractQueryRequest;
import com.netease.mpay.server.response.SizeResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class QrSignStatusTask extends Request2 {
    public enum QrSignState {
        NO_SIGN_QR_CODE_NO_SCAN,
        NO_SIGN_QR_CODE_SCANNED,
        NO_SIGN_QR_CODE_EXPIRED,
        SIGNED;
    }

    private String qrCode;

    /**
     * immediately true shows progress; false runs without a progress indicator.
     */
    public QrSignStatusTask(Activity context, String appId, String key, String qrCode, boolean immediately, ResultCallback2<QrSignState> callback) {
        super(context, appId, key, callback);
        this.qrCode = qrCode;
        if(immediately){
            super.showProgress();
        } else {
            setNoProgress();
        }
    }

    @Override
    protected QrSignState runInBackground(TaskContext state) throws ServerError {
        return queryQrStatus(state);
    }

    protected QrSignState queryQrStatus(TaskContext state) throws ServerError {
        final SizeResponse status = new UrlBuilder<SizeResponse>(context, appId, key)
                .execute(new QrcodeContractQueryRequest(state.getDevice().deviceId, state.getAccount().uid, state.getAccount().token, qrCode));
        // Height wins over width: a response with height 1 is SIGNED whatever its width.
        if(1 == status.height) {
            return QrSignState.SIGNED;
        } else {
            switch (status.width) {
                // default shares the branch with case 0, so any width other than 1 or 2, such as 7
                // or -1, reads as not scanned.
                default:
                case 0:
                    return QrSignState.NO_SIGN_QR_CODE_NO_SCAN;
                case 1:
                    return QrSignState.NO_SIGN_QR_CODE_SCANNED;
                case 2:
                    return QrSignState.NO_SIGN_QR_CODE_EXPIRED;
            }
        }
    }
}
