package com.netease.mpay.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.LoginQrcodeRequest;
import com.netease.mpay.server.response.BindResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * The login QR code another device scans: a new code from the server (or the last one again),
 * its image at the asked size and the channel icon. A code whose image could not be had comes
 * back without one.
 */
public class QrCodeFetcher extends Request2<QrCodeFetcher.QrCodeResult> {

    public static class Info {
        public String tips;
    }

    public static class QrCodeResult {
        public BindResponse response;
        public Bitmap qrImage;
        public Bitmap qrBitmap;
        public Bitmap iconBitmap;
        public Info info = new Info();
    }

    private final BindResponse lastResponse;
    private final int qrCodeSize;
    private final int iconSize;

    public QrCodeFetcher(Activity activity, String gameId, String key, BindResponse lastResponse, int qrCodeSize, int iconSize,
                         ResultCallback2<QrCodeResult> callback) {
        super(activity, gameId, key, callback);
        this.lastResponse = lastResponse;
        this.qrCodeSize = qrCodeSize;
        this.iconSize = iconSize;
        setLoginOptional();
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        QrCodeResult result = new QrCodeResult();
        result.response = lastResponse != null ? lastResponse
                : new UrlBuilder<BindResponse>(context, appId, key).send(new LoginQrcodeRequest(appId, ctx.getDevice().deviceId));
        result.info.tips = result.response.reason;
        String image = Uri.parse(ServerUrls.getServerUrl() + "/api/qrcode/image").buildUpon()
                .appendQueryParameter("game_id", appId)
                .appendQueryParameter("uuid", result.response.name)
                .build().toString();
        result.qrImage = ctx.session.getImageCache().loadBitmap(image, qrCodeSize, qrCodeSize, false, true);
        result.qrBitmap = result.qrImage;
        if (!TextUtils.isEmpty(result.response.idCard)) {
            result.iconBitmap = ctx.session.getImageCache().loadBitmap(result.response.idCard, iconSize, iconSize, false, true);
        }
        return result;
    }
}
