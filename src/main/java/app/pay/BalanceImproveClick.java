/*
 * Handles a tap on the balance "improve" action by showing a two-button dialog in the tapped
 * view's activity, with the message taken from the held BalanceInfo. Cancel rebuilds the pay
 * method list. Confirm opens a deep link when the host is the wallet app or the "com.netease.epay"
 * package is installed, and the download URL otherwise. After that it either ends the SDK flow
 * through a failure callback (inside the wallet app) or rebuilds the pay method list. The initial
 * tap, cancel and confirm each record a tracking event with the message as "resultdesc".
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;

import java.util.HashMap;

/**
 * 余额完善信息对应的去处理按钮点击事件
 */

class BalanceImproveClick implements View.OnClickListener {
    /**
     * Supplies the dialog text; the tracking maps substitute an empty string when it is null.
     */
    private BalanceInfo balanceInfo;

    BalanceImproveClick(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    @Override
    public void onClick(View v) {
        // Captured as final so the dialog callbacks can still use it after onClick has returned.
        final Activity host = LogicUtil.getActivityFromView(v);

        SdkFragment sdkFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return balanceInfo.msg;
            }

            @Override
            public String getRight() {
                return host.getString(R.string.epaysdk_forward_resolve);
            }

            @Override
            public void leftClick() {
                // restoreFragment needs a FragmentActivity, so other hosts skip the rebuild but
                // still log the event.
                if (host instanceof FragmentActivity) {
                    restoreFragment((FragmentActivity) host);
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
                DATrackUtil.trackEvent("cancelGo", "pay", "payMethod", map);
            }

            @Override
            public void rightClick() {
                Uri uri;

                boolean isEpayApp = AppUtils.isEpayApp(host);

                // Either condition selects the in-app deep link; the download URL opens only when
                // neither holds.
                if (isEpayApp || AppUtils.isPackageInstalled("com.netease.epay", host)) {
                    uri = Uri.parse("epay163://epay.163.com/improveBalance");
                } else {
                    uri = Uri.parse(BaseData.epayAppDownloadURL);
                }

                Intent intent;
                // Inside the wallet app the custom action "android.intent.action.epay163" carries
                // the link; elsewhere ACTION_VIEW lets the system choose a handler for the deep
                // link or the download page.
                if (isEpayApp) {
                    intent = new Intent("android.intent.action.epay163");
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                }
                intent.setData(uri);

                AppUtils.startUnSafeIntentActivity(host, intent);

                // Inside the wallet app the payment flow is ended; elsewhere the user stays in the
                // payment and the pay method list is rebuilt behind the launched page.
                if (isEpayApp) {
                    ExitUtil.failCallback("FC0000", "用户手动退出该业务");
                } else {
                    if (host instanceof FragmentActivity) {
                        restoreFragment((FragmentActivity) host);
                    }
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
                DATrackUtil.trackEvent("confirmGo", "pay", "payMethod", map);
            }
        });
        LogicUtil.showFragmentInActivity(sdkFragment, (FragmentActivity) host);

        // Logs the initial tap; the dialog buttons log their own events later.
        HashMap<String, String> map = new HashMap<>();
        map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
        DATrackUtil.trackEvent("balanceResolveClick", "pay", "payMethod", map);
    }

    /**
     * Replaces the current screen with a new pay selector, copying the arguments of the fragment
     * tagged "PaySelectorFragment" when one is found and using null arguments otherwise.
     */
    private void restoreFragment(FragmentActivity host) {
        Fragment payMethodFragment = host.getSupportFragmentManager().findFragmentByTag("PaySelectorFragment");
        Bundle data = null;
        if (payMethodFragment != null) {
            data = payMethodFragment.getArguments();
        }
        SdkFragment sdkFragment = new PaySelectorFragment();
        sdkFragment.setArguments(data);
        LogicUtil.showFragmentInActivity(sdkFragment, host);
    }
}
