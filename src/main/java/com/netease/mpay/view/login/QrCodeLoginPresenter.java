/*
 * Shows a QR code for login together with an optional channel icon, a scan hint and a link to
 * other accounts, and reports a tap on that link through Callback2. The constructor flags decide
 * whether the go-back control shows and which of two string variants the hint and the link use.
 * initViews reads the QrCodeResult passed in as data and fills the layout from it.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.task.QrCodeFetcher;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.AgeTipsWidget;
import com.netease.mpay.widget.WidgetUtils;

public class QrCodeLoginPresenter extends BaseView<QrCodeFetcher.QrCodeResult, QrCodeLoginPresenter.Callback2> {

    /**
     * Selects the first string variant for both the default hint and the other-accounts link.
     */
    private final boolean useDefaultTips;
    private final boolean goBackVisible;

    public QrCodeLoginPresenter(Activity activity, QrCodeFetcher.QrCodeResult data, Callback2 listener, boolean defaultTips, boolean goBackVisible, AgeTipsWidget.Style hostListener) {
        super(activity, data, listener, R.layout.netease_mpay__login_qrcode, hostListener);
        useDefaultTips = defaultTips;
        this.goBackVisible = goBackVisible;
    }

    @Override
    void initViews() {
        setGoBackVisible(goBackVisible);
        ImageView qrImg = activity.findViewById(R.id.netease_mpay__img_qr_code);
        qrImg.setImageBitmap(data.qrBitmap);
        qrImg.setVisibility(View.VISIBLE);

        ImageView channelIcon = activity.findViewById(R.id.netease_mpay__icon_qr_code);
        // Without an icon bitmap the icon view is set to GONE, so it takes no space in the layout.
        if (data.iconBitmap != null) {
            channelIcon.setImageBitmap(data.iconBitmap);
            channelIcon.setVisibility(View.VISIBLE);
        } else {
            channelIcon.setVisibility(View.GONE);
        }
        TextView tipsTextView = activity.findViewById(R.id.netease_mpay__qr_code_tips);
        String tips = null;
        // Tips from the result take priority; only empty or null tips fall back to a default built
        // from the app name. data.info is read without a null check, so it must be set.
        if (!TextUtils.isEmpty(data.info.tips)) {
            tips = data.info.tips;
        } else {
            String appName = WidgetUtils.getAppName(activity);
            if (useDefaultTips) {
                tips = PluginHelper.getFormattedString(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default, appName);
            } else {
                tips = PluginHelper.getFormattedString(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default2, appName);
            }
        }
        tipsTextView.setText(tips);
        TextView otherAcountsView = activity.findViewById(R.id.netease_mpay__login_with_netease_channel);
        otherAcountsView.setText(useDefaultTips ? R.string.netease_mpay__login_qr_code_login_other_accounts : R.string.netease_mpay__login_with_other_accounts);
        otherAcountsView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The listener may be null, in which case the tap does nothing.
                if (listener != null) {
                    listener.onOtherAccounts();
                }
            }
        }.enableCustomListener());
    }

    public interface Callback2 extends PresenterCallback {
        public void onOtherAccounts();
    }
}
