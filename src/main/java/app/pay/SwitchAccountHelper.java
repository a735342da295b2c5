/*
 * Asks the server whether the user may switch accounts, stores the returned permit in PayData,
 * records a tracking event, and hands the permit (or null on failure) to onPermitResult.
 * buildAccountParams and isAccountUsable pick the first given account only if it has a login token
 * and matches a usable history entry. showSwitchAccount routes to the switchAccount controller
 * with the permit's data and closes the current page. It forwards the controller's result to
 * onSwitchResult, first clearing the pay controller's cached data on success.
 */
package app.pay;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SwitchAccount;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchAccountHelper {

    public void checkAccountSwitch(FragmentActivity activity) {
        JSONObject params = new JsonBuilder().build();
        HttpClient.startRequest("can_change_account.htm", params, false, activity,
                new NetCallback<SwitchAccountPermit>() {
                    @Override
                    public void success(FragmentActivity activity, SwitchAccountPermit result) {
                        // Starts as a null check, then narrows to a non-empty history list; e.g. a
                        // permit with an empty list ends false, so the event records "2".
                        boolean cacheDetect = result != null;
                        if (cacheDetect) {
                            // Only a non-null result overwrites the shared permit, so a null
                            // result leaves any earlier value in place.
                            PayData.switchAccountPermit = result;
                            List<SwitchAccount> list = result.historyAccountList;
                            cacheDetect = list != null && !list.isEmpty();
                        }
                        Map<String, String> eventMap = new HashMap<>();
                        eventMap.put("isNewUser", cacheDetect ? "1" : "2");
                        DATrackUtil.trackEvent("getAccountCache", "pay", "getAccountCache", eventMap);
                        onPermitResult(result);
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        // Runs the default failure handling first, then reports null so success
                        // and failure both end in onPermitResult.
                        onPermitResult(null);
                    }
                }, true);
    }

    protected void onPermitResult(SwitchAccountPermit result) {
        throw null;
    }

    protected JSONObject buildAccountParams(JSONArray accounts, SwitchAccountPermit result) {
        // result must be non-null, since its list is read without a check.
        if (result.historyAccountList == null || result.historyAccountList.size() == 0) {
            return null;
        }
        // Only the first array element is considered; an empty array yields null.
        if (accounts.length() > 0) {
            JSONObject first = accounts.optJSONObject(0);
            if (TextUtils.isEmpty(first.optString("loginToken"))) {
                return null;
            }
            if (isAccountUsable(first.optString("accountId"), result.historyAccountList)) {
                return first;
            }
        }
        return null;
    }

    private boolean isAccountUsable(String matchId, List<SwitchAccount> historyAccountList) {
        // The first history entry with a matching id decides; later duplicates are ignored, and no
        // match gives false.
        for (SwitchAccount info : historyAccountList) {
            if (TextUtils.equals(matchId, info.accountId))
                return info.useable;
        }
        return false;
    }

    protected void showSwitchAccount(SwitchAccountPermit result, DialogFragment dialogFragment, Activity activity) {
        // Nothing is routed or closed unless the permit exists and allows switching.
        if (result != null && result.switchable) {
            JSONObject controllerParams = new JSONObject();
            LogicUtil.jsonPut(controllerParams, "mainAccountId", PayData.mainAccountId);
            LogicUtil.jsonPut(controllerParams, "businessType", 3);
            LogicUtil.jsonPut(controllerParams, "historyAccounts", result.historyAccountList);
            LogicUtil.jsonPut(controllerParams, "isSupportSmsLogin", result.smsUseable);
            LogicUtil.jsonPut(controllerParams, "reRegisterSalt", result.nonce);
            ControllerRouter.route("switchAccount", activity, controllerParams, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result != null && result.isSuccess) {
                        // On success the pay controller's cached data is dropped; a failed or null
                        // result keeps it.
                        PayController controller = ControllerRouter.getController("pay");
                        if (controller != null) {
                            controller.cachedData = null;
                        }
                    }

                    // Called for every result, including null and failed ones.
                    onSwitchResult(result);
                }
            });

            //隐藏当前
            if (activity instanceof FragmentDialogActivity) {
                ((FragmentDialogActivity) activity).hideCurrentFragment();
            } else {
                // The current page is closed right after routing, without waiting for the switch
                // result; dialogFragment must be non-null on this path.
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Empty hook; overriding it is the way to react to the switch outcome.
     */
    protected void onSwitchResult(ControllerResult result) {

    }
}
