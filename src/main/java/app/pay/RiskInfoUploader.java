/*
 * Gathers device and payment-behaviour signals into a riskInfo object and posts it to
 * upload_risk_info.htm on top of the fields JsonBuilder supplies. It reads shared static state:
 * password entry and delete timestamps in PayData, touch records in BaseData, and the order id of
 * the top controller bus. The success callback does nothing, so the upload returns nothing to the
 * caller.
 */
package app.pay;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.RiskUtils;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.provider.EpayInitProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskInfoUploader {

    private static final String RISK_INFO_TYPE = "PayOpt";

    public void uploadRiskInfo(final Activity host, String payType) {
        JSONObject o = new JsonBuilder().
                build();

        JSONObject riskInfo = new JSONObject();

        // If any put throws, the error is reported and riskInfo is never attached, because
        // attaching it is the last step; the request is still sent with only the base fields.
        try {

            riskInfo.put("cold_start_time", String.valueOf(EpayInitProvider.getColdTimeStamp()));//冷启动时间戳

            riskInfo.put("recent_sys_start_time", String.valueOf(RiskUtils.bootTime()));//开机时间

            riskInfo.put("current_battery", RiskUtils.getBatteryInfo(host));

            riskInfo.put("pay_type", payType);

            riskInfo.put("orderId", ControllerRouter.getTopBus().orderId);

            // Each timestamp array is added only when its list is non-empty; a null or empty list
            // leaves the key out instead of sending an empty array.
            if (PayData.pwdInputTimeStamps != null && PayData.pwdInputTimeStamps.size() > 0) {
                JSONArray pwdArray = new JSONArray();
                for (String time : PayData.pwdInputTimeStamps) {
                    pwdArray.put(time);
                }
                riskInfo.put("enter_pwd_time", pwdArray);
            }
            if (PayData.pwdDelTimeStamps != null && PayData.pwdDelTimeStamps.size() > 0) {
                JSONArray delArray = new JSONArray();
                for (String delTime : PayData.pwdDelTimeStamps) {
                    delArray.put(delTime);
                }
                riskInfo.put("delete_pwd_time", delArray);
            }
            // The touch records are put as the object BaseData holds, while the timestamp lists
            // are copied into new arrays.
            if (BaseData.riskTouchArray != null) {
                riskInfo.put("click_records", BaseData.riskTouchArray);
            }

            // The type tag marks this upload as the PayOpt kind of risk record.
            riskInfo.put("type", RISK_INFO_TYPE);
            o.put("riskInfo", riskInfo);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1910");
        }

        HttpClient.startRequest("upload_risk_info.htm", o, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                //do nothing
            }
        }, false);
    }

}
