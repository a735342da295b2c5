/*
 * Copies the sign-agreement flags from a JSON response into AppConfig. On success it stores
 * can_live, signed and upgrade from the data object. On failure it stores permissive defaults:
 * live allowed, signed, and no forced upgrade.
 */
package meltefen;

import com.netease.cc.common.config.AppConfig;

import org.json.JSONObject;

public class AppConfigSignCallback extends JsonResponseHandler {

    public AppConfigSignCallback(LoginTask3 loginTask3) {
    }

    @Override
    public void onSuccess(JSONObject json, int statusCode) {
        JSONObject data = json.optJSONObject("data");
        // With no data object, no AppConfig setter is called at all.
        if (data != null) {
            // optBoolean returns false for a missing key, so an absent field is stored as false.
            final boolean isCanLive = data.optBoolean("can_live");
            final boolean isSigned = data.optBoolean("signed");
            final boolean isForceUpdate = data.optBoolean("upgrade");
            AppConfig.setCanLiveForSignAgreement(isCanLive);
            AppConfig.setSignedForSignAgreement(isSigned);
            AppConfig.setUpgradeForSignAgreement(isForceUpdate);
        }
    }

    @Override
    public void onFailure(Exception error, int statusCode, JSONObject json) {
        AppConfig.setCanLiveForSignAgreement(true);
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(false);
    }
}
