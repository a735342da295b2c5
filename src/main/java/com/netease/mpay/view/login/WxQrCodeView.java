/*
 * Shows the QR code bitmap passed in at construction on the QR login layout, using the given
 * age-tips style.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTipsWidget;

public class WxQrCodeView extends BaseView<Bitmap, WxQrCodeView.WxQrCodeListener> {

    public interface WxQrCodeListener extends PresenterCallback {

    }

    public WxQrCodeView(Activity activity,
                              Bitmap qrCodeBitmap,
                              WxQrCodeListener listener,
                              AgeTipsWidget.Style uiStyle) {
        super(activity, qrCodeBitmap, listener, R.layout.netease_mpay__login_wx_qrcode, uiStyle);
    }

    @Override
    void initViews() {
        // The image is set from the data held when initViews() runs. Because that happens only
        // within show(), a later setData() alone does not change the image.
        ImageView qrImage = activity.findViewById(R.id.netease_mpay__img_qr_code);
        qrImage.setImageBitmap(data);
        qrImage.setVisibility(View.VISIBLE);
    }
}
