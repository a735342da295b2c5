package com.netease.mpay.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ExternalPayQrcodeRequest;
import com.netease.mpay.server.request2.ExternalQrImageRequest;
import com.netease.mpay.server.response.StatusResponse2;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.net.Endpoint;

/**
 * The QR code another app scans to pay a user's order: the server makes the code for the order
 * (or the last one is shown again), then its image at the asked size and the scanning app's icon
 * are loaded. A code whose image could not be had comes back without one.
 */
public class QrCodeFetchTask extends Request2<QrCodeFetchTask.QrCodeResult> {

    public static class QrCodeResult {
        /** What the server said of the code: icon address (title), poll interval (count), scanner app (content). */
        public StatusResponse2 status;
        public Bitmap qrCodeBitmap;
        public Bitmap iconBitmap;
    }

    private final String uid;
    private final int clientType;
    private final String orderId;
    private final StatusResponse2 lastStatus;
    private final int qrCodeSize;
    private final int iconSize;

    public QrCodeFetchTask(Activity activity, String gameId, String key, String uid, int clientType, String orderId,
                           StatusResponse2 lastStatus, int qrCodeSize, int iconSize, ResultCallback2<QrCodeResult> callback) {
        super(activity, gameId, key, callback);
        this.uid = uid;
        this.clientType = clientType;
        this.orderId = orderId;
        this.lastStatus = lastStatus;
        this.qrCodeSize = qrCodeSize;
        this.iconSize = iconSize;
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        QrCodeResult result = new QrCodeResult();
        result.status = lastStatus != null ? lastStatus
                : new UrlBuilder<StatusResponse2>(context, appId, key).request(new ExternalPayQrcodeRequest(appId, uid, orderId, clientType));
        ExternalQrImageRequest imageRequest = new ExternalQrImageRequest(appId, uid, orderId);
        Uri.Builder image = Uri.parse(imageRequest.getUrl(context, null)).buildUpon();
        for (Endpoint param : imageRequest.buildParams(context)) {
            image.appendQueryParameter(param.getName(), param.getValue());
        }
        result.qrCodeBitmap = ctx.session.getImageCache().loadBitmap(image.build().toString(), qrCodeSize, qrCodeSize, false, true);
        if (!TextUtils.isEmpty(result.status.title)) {
            result.iconBitmap = ctx.session.getImageCache().loadBitmap(result.status.title, iconSize, iconSize, false, true);
        }
        return result;
    }
}
