/*
 * Checks app parameters that carry a merchant wallet pay strategy and rejects any whose payType is
 * not "preAuth", reporting each rejection with the raw parameter string.
 */
package sdk.internal;

import android.text.TextUtils;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

import org.json.JSONObject;

public class PreAuthValidator {

    /**
     * Returns true for empty input or text without the key. The key test is a substring match, so
     * the key appearing anywhere triggers parsing. Invalid JSON, a missing strategy object (its
     * null dereference is caught) and any other payType all report and return false.
     */
    public static boolean isPreAuthValid(String appParams) {
        if (!TextUtils.isEmpty(appParams) && appParams.contains("merchantWalletPayStrategy")) {
            try {
                JSONObject joAppParams = new JSONObject(appParams);
                JSONObject joPayStrategy = joAppParams.optJSONObject("merchantWalletPayStrategy");
                String payType = joPayStrategy.optString("payType");
                if (!"preAuth".equals(payType)) {
                    reportInvalidPayType(appParams);
                    return false;
                }
            } catch (Exception e) {
                reportInvalidPayType(appParams);
                LogUtil.e(e.getMessage());
                return false;
            }
        }
        return true;
    }

    private static void reportInvalidPayType(String rawAppParam) {
        Watch.Builder builder = new SWBuilder();
        builder.action("preAuthAction")
                .errorCode("FC1804")
                .errorDes("appParam中payType参数不合法，请检查")
                .extra("rawAppParam", rawAppParam);
        PacManHelper.eat(builder.build());
    }
}
