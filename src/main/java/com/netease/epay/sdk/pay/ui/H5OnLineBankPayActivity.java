/*
 * Shows a bank's online payment page in a web fragment for the "h5onlinebank" flow. If the launch
 * intent carries a URL, the first fragment is built from it at once. Otherwise getFirstFragment
 * returns no fragment, and queryCombinationOrder finds the controller, may run a combination order
 * query, then asks the server for the page URL. The fragment is installed when that URL arrives.
 * Every failure on this path goes to the controller's deal method as a BaseEvent.
 */
package com.netease.epay.sdk.pay.ui;

import app.pay.H5OnlineBankResultHandler;
import app.pay.OrderQueryFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.H5BankUrl;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.H5OnLineBankController;

import org.json.JSONObject;

public class H5OnLineBankPayActivity extends WebActivity {

    /**
     * URL of the page to load. It comes from the launch intent, or is set by loadBankUrl once the
     * server returns one.
     */
    private String h5BankUrl;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Read before super.onCreateSdkActivity, so the field is already filled when the
            // superclass setup runs.
            h5BankUrl = getIntent().getStringExtra("h5BankUrl");
        }
        Hybrid.addHandlerType("cyberBankPayResult", H5OnlineBankResultHandler.class);
        super.onCreateSdkActivity(savedInstanceState);
    }

    @Override
    public Fragment getFirstFragment() {
        // With no URL, loadBankUrl installs the content fragment later through setContentFragment,
        // so null is returned here.
        if (TextUtils.isEmpty(h5BankUrl)) {
            queryCombinationOrder(H5OnLineBankPayActivity.this);
            return null;
        }
        return H5OnLineBankFragment.newInstance2(true, h5BankUrl, PayData.mainOrderId);
    }

    //需要时先查询一次组合订单
    public void queryCombinationOrder(H5OnLineBankPayActivity act) {
        //通过路由找到controller
        final H5OnLineBankController controller = ControllerRouter.getController("h5onlinebank");
        // Without the routed controller no result can be reported through it, so the SDK exits
        // through a failure callback instead.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP1935_P");
            ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
            return;
        }
        // When needQueryCombinationOrder is set, the bank URL is requested only after the
        // combination order query succeeds. A failed query goes to the controller together with
        // this activity, and no URL is requested.
        if (controller.needQueryCombinationOrder) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void querySuccess() {
                    loadBankUrl(controller, controller.bankId);
                }

                @Override
                protected void queryFailed(NewBaseResponse response) {
                    controller.deal(new BaseEvent(response, act));
                }
            }.query(null, controller);
        } else {
            loadBankUrl(controller, controller.bankId);
        }
    }

    public static void launch(Context context, String h5BankUrl) {
        Intent intent = new Intent(context, H5OnLineBankPayActivity.class);
        intent.putExtra("h5BankUrl", h5BankUrl);
        context.startActivity(intent);
    }

    private void loadBankUrl(final H5OnLineBankController controller, String bigBankId) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "bankId", bigBankId);
        // The request body holds the base fields plus bankId. parseFailureBySelf passes the
        // response to the controller and returns true, which marks the failure as handled here.
        HttpClient.startRequest("query_H5_ebank_url.htm", json, false, H5OnLineBankPayActivity.this, new NetCallback<H5BankUrl>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                controller.deal(new BaseEvent(response, null));
                return true;
            }

            @Override
            public void success(FragmentActivity act, H5BankUrl resp) {
                // A successful response with an empty URL is reported as bad server data (FC1004),
                // and no fragment is shown.
                if (!TextUtils.isEmpty(resp.h5EbankUrl)) {
                    h5BankUrl = resp.h5EbankUrl;
                    setContentFragment(H5OnLineBankFragment.newInstance2(true, h5BankUrl, PayData.mainOrderId));
                } else {
                    controller.deal(new BaseEvent("FC1004", "服务器返回数据有误"));
                }
            }
        });
    }


    public static class H5OnLineBankFragment extends OrderQueryFragment {

        /**
         * Returns the same name the activity uses to look up the controller through
         * ControllerRouter.
         */
        @Override
        public String getControllerName() {
            return "h5onlinebank";
        }

        public static H5OnLineBankFragment newInstance2(boolean isNeedTitle, String url, String mainOrderId) {
            H5OnLineBankFragment h5WebViewFragment = new H5OnLineBankFragment();
            Bundle bundle = new Bundle();
            bundle.putString("WebView_postUrl", url);
            bundle.putBoolean("WebView_isNeedTitle", isNeedTitle);
            bundle.putString("WebActivity_main_orderId", mainOrderId);
            h5WebViewFragment.setArguments(bundle);
            return h5WebViewFragment;
        }
    }

}
