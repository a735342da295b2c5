/*
 * Queries an order's payment status when the host web view finishes, then routes the outcome to
 * the controller named by getControllerName. The first finish builds requestJson and fills in an
 * orderId, taken from the arguments or else from the postUrl query string. It then calls
 * query_order_info.htm. A non-null requestJson means a query is in flight, so later finish calls
 * return at once. Each result path sets requestJson back to null so the next finish can query
 * again. A successful payment under the "pay" controller shows PayResultFragment; every other
 * outcome becomes a BaseEvent passed to the controller.
 */
package app.pay;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于支付后查单
 */
public class OrderQueryFragment extends WebViewFragment {

    private JSONObject requestJson;
    private String orderId;

    @Override
    public void finish() {
        // Guard against duplicate queries while one is pending; the field is cleared only inside
        // the network callbacks.
        if (requestJson != null) {
            return;
        }
        requestJson = new JsonBuilder().build();
        // The orderId passed to newInstance wins; the postUrl query parameter is only a fallback.
        // A missing URL or missing arguments is caught and logged, leaving orderId empty.
        if (TextUtils.isEmpty(orderId)) {
            try {
                String url = getArguments().getString("WebView_postUrl");
                Uri uri = Uri.parse(url);
                orderId = uri.getQueryParameter("orderId");
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP1947_P");
            }
        }
        // With no orderId found, the request is still sent, just without that field.
        if (!TextUtils.isEmpty(orderId)) {
            try {
                requestJson.put("orderId", orderId);
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1948_P");
            }
        }
        HttpClient.startRequest("query_order_info.htm", requestJson, false, getActivity(),
                new NetCallback<QueryOrderInfo>() {

                    @Override
                    public void success(FragmentActivity activity, QueryOrderInfo data) {
                        SdkActivity sdkActivity = null;
                        // The host may not be an SdkActivity, in which case null is passed along
                        // in the event or to showFragmentInActivity.
                        if (OrderQueryFragment.this.getActivity() instanceof SdkActivity) {
                            sdkActivity = (SdkActivity) OrderQueryFragment.this.getActivity();
                        }
                        if (data.isPaySuccess()) {
                            // getControllerName returns "pay" here, so the else branch is reached
                            // only through a subclass that overrides it.
                            if ("pay".equals(OrderQueryFragment.this.getControllerName())) {
                                PayResultFragment payResultFragment = PayResultFragment.newInstance(true);
                                LogicUtil.showFragmentInActivity(payResultFragment, sdkActivity);
                                // Cleared by hand because this branch does not go through
                                // dispatchEvent.
                                requestJson = null;
                            } else {
                                dispatchEvent(new BaseEvent(ErrorConstant.SUCCESS, null, sdkActivity));
                            }
                        } else {
                            // An order that is not paid is reported as a user abort rather than as
                            // an error.
                            dispatchEvent(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, sdkActivity));
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse result) {
                        SdkActivity sdkActivity = null;
                        if (OrderQueryFragment.this.getActivity() instanceof SdkActivity) {
                            sdkActivity = (SdkActivity) OrderQueryFragment.this.getActivity();
                        }
                        dispatchEvent(new BaseEvent(result, sdkActivity));
                        // Returning true marks the failure as handled by this callback after the
                        // response has been wrapped in an event.
                        return true;
                    }

                    // Every event path ends here, and requestJson is reset whether or not a
                    // controller was found.
                    private void dispatchEvent(BaseEvent event) {
                        BaseController controller = ControllerRouter.getController(OrderQueryFragment.this.getControllerName());
                        if (controller != null) {
                            controller.deal(event);
                        } else {
                            ExceptionUtil.uploadSentry("EP1949_P");
                            ExitUtil.failCallback("FC1002", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
                        }
                        requestJson = null;
                    }

                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the key written by newInstance; it is null if no orderId was given there.
            orderId = getArguments().getString("WebActivity_main_orderId");
        }
    }

    /**
     * Packs the title flag, post URL and order id into the arguments read by onCreate and finish.
     */
    public static OrderQueryFragment newInstance(boolean isNeedTitle, String postUrl, String orderId) {
        OrderQueryFragment fragment = new OrderQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WebView_postUrl", postUrl);
        bundle.putBoolean("WebView_isNeedTitle", isNeedTitle);
        bundle.putString("WebActivity_main_orderId", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getControllerName() {
        return "pay";
    }

}
