/*
 * Shows a QR code for a sign method, together with a scanner icon, a hint text, a mask over the
 * code and a refresh button. initViews() binds the scanner icon through the listener and starts in
 * the NO_SCAN state. setQrBitmap() later puts a bitmap in place and resets to NO_SCAN. showState()
 * switches between the no-scan, scanned and expired looks.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.widget.SafeClickListener;

public class SignQrCodeView extends BaseView<SignMethods.SignMethod, SignQrCodeView.QrCodeListener> {
    public enum QrCodeState {
        NO_SCAN,
        SCANNED,
        EXPIRED,
    }

    public interface QrCodeListener extends PresenterCallback {
        /**
         * Receives the scanner icon view plus the method's description, its scan icon resource and
         * the icon size in pixels.
         */
        void bindScanner(ImageView iconQrCodeScanner, String description, int iconUrlResId, int iconSize);

        void onRefresh();

        /**
         * Decides whether go-back is shown when the view is first laid out.
         */
        boolean isReady();
    }

    private ImageView qrImage;
    private View qrMask;
    private View qrFreshButton;
    private TextView qrHintText;

    public SignQrCodeView(Activity activity,
                          SignMethods.SignMethod data,
                          QrCodeListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__sign_qr_code);
    }

    @Override
    void initViews() {
        // Overrides the go-back visibility that show() set just before: it stays visible only when
        // the listener reports ready.
        goBackView.setVisibility(listener != null && listener.isReady() ? View.VISIBLE : View.GONE);
        qrImage = activity.findViewById(R.id.netease_mpay__img_qr_code);

        listener.bindScanner(
                activity.findViewById(R.id.netease_mpay__icon_qr_code_scanner),
                data.description,
                SignMethods.SignMethod.getScanIconRes(data.type),
                activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_scanner_size)
        );

        qrMask = activity.findViewById(R.id.netease_mpay__qr_code_mask);
        qrFreshButton = activity.findViewById(R.id.netease_mpay__qr_code_fresh);

        // Refresh clicks go to listener.onRefresh() and are skipped when the listener is null.
        qrFreshButton.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                }.enableCustomListener()
        );

        qrHintText = activity.findViewById(R.id.netease_mpay__qr_code_scanner_text);
        QrCodeState state = QrCodeState.SCANNED;
        showState(QrCodeState.NO_SCAN);
    }

    public void setQrBitmap(Bitmap bitmap) {
        QrCodeState state = QrCodeState.SCANNED;
        showState(QrCodeState.NO_SCAN);
        if (qrImage != null) {
            qrImage.setImageBitmap(bitmap);
            qrImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the QR image size in pixels, read from a dimension resource.
     */
    public int getQrSize(){
        return activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size);
    }

    /**
     * qrHintText and qrMask are assigned in initViews(), so this must run after show(). SCANNED
     * also hides go-back and formats data.name into its hint. EXPIRED leaves go-back as it was.
     */
    public void showState(QrCodeState state) {
        TextView textView = qrHintText;
        String text;
        switch (state) {
            case NO_SCAN:
                qrMask.setVisibility(View.GONE);
                text = data.iconUrl;
                break;
            case SCANNED:
                goBackView.setVisibility(View.GONE);
                qrMask.setVisibility(View.VISIBLE);
                text = PluginHelper.getFormattedString(activity, R.string.netease_mpay__sign_qr_code_scanned, data.name);
                break;
            case EXPIRED:
                qrMask.setVisibility(View.VISIBLE);
                text = PluginHelper.getString(activity, R.string.netease_mpay__sign_qr_code_expired);
                break;
            default:
                return;
        }
        textView.setText(text);
    }

}
