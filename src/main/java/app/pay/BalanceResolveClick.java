/*
 * Handles a tap on the balance "resolve" action by showing a two-button dialog in the tapped
 * view's activity, and ignores the tap when no activity is found. Confirm branches three ways.
 * Inside the wallet app it routes through the "rsa" controller and then either launches
 * PayingActivity on success or falls back to the cancel path. When the wallet package is
 * installed, it opens an order detail deep link built from the "pay" bus order id. Otherwise it
 * opens the download URL when one is set. Outside the wallet app, both branches then rebuild the
 * pay method list through restoreFragment. The tap, cancel and confirm each log a tracking event
 * with the balance message.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.HashMap;

/**
 * 余额对应的去处理按钮点击事件
 */

class BalanceResolveClick implements View.OnClickListener {
    /**
     * Supplies the dialog message and the "resultdesc" tracking value; the tracking maps use an
     * empty string when it is null.
     */
    private BalanceInfo balanceInfo;

    BalanceResolveClick(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    @Override
    public void onClick(View v) {
        final Activity host = LogicUtil.getActivityFromView(v);
        // Without an activity there is nothing to host the dialog or to resolve strings from, so
        // the tap does nothing and logs nothing.
        if (host == null) return;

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
                // Dismissing the dialog rebuilds the pay method list so the user goes back to
                // the previous screen.
                if (host instanceof FragmentActivity) {
                    restoreFragment((FragmentActivity) host);
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
                DATrackUtil.trackEvent("cancelGo", "pay", "payMethod", map);
            }

            @Override
            public void rightClick() {
                boolean isEpayApp = AppUtils.isEpayApp(host);

                if (isEpayApp) {
                    // No parameters are passed to the "rsa" route. A null or failed result reuses
                    // leftClick, so the user gets the rebuilt list and a "cancelGo" event. The
                    // "confirmGo" event below is logged whatever the routing result.
                    ControllerRouter.route("rsa", host, null, new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult ctrlResult) {
                            if (ctrlResult != null && ctrlResult.isSuccess) {
                                // Success skips the list rebuild and goes straight to the paying
                                // screen.
                                PayingActivity.launch(host);
                            } else {
                                leftClick();
                            }
                        }
                    });
                } else {
                    boolean isInstall = AppUtils.isPackageInstalled("com.netease.epay", host);
                    if (isInstall) {//网易支付app已安装
                        String deepLinkUri = "epay163://epay.163.com/commonOrderDetail?orderId="
                                + ControllerRouter.getBusByCtrlKey("pay").orderId;
                        AppUtils.openOuterApp(host, deepLinkUri, false);
                        if (host instanceof FragmentActivity) {
                            restoreFragment((FragmentActivity) host);
                        }
                    } else {
                        // With an empty download URL nothing is launched, but the list is still
                        // rebuilt so the dialog does not stay on screen.
                        if (!TextUtils.isEmpty(BaseData.epayAppDownloadURL)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri_downloadEpay = Uri.parse(BaseData.epayAppDownloadURL);
                            intent.setData(uri_downloadEpay);
                            host.startActivity(intent);
                        }
                        if (host instanceof FragmentActivity) {
                            restoreFragment((FragmentActivity) host);
                        }
                    }
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
                DATrackUtil.trackEvent("confirmGo", "pay", "payMethod", map);
            }
        });

        LogicUtil.showFragmentInActivity(sdkFragment, (FragmentActivity) host);

        // Logs the initial tap after the dialog is queued; the button handlers log separately.
        HashMap<String, String> map = new HashMap<>();
        map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
        DATrackUtil.trackEvent("balanceResolveClick", "pay", "payMethod", map);
    }

    /**
     * Builds a fresh pay method list and reuses the arguments of the one shown now, so
     * the rebuilt screen gets the same input. If no such fragment is found, the new one starts
     * with null arguments.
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
