/*
 * onCreate checks that BattleNetActivity is initialized and that the stored account has an
 * extAccountId, then startAuth registers a listener with a fresh CallbackManager and starts the
 * sign-in flow. The listener accepts a result only when its account id equals the stored one and a
 * token is present, and then returns a map of account fields through params.callback.
 * onActivityResult gives results to callbackManager first, so startAuth must have run before any
 * result arrives. checkAuthValid is a separate static check that needs no activity.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.OnAuthenticatedAccountSetListener;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.GetCredentialsParams;
import com.netease.mpay.config.model.Account;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets Battle.net credentials for the account stored under params.getChannel(), the key the
 * current account is saved under. Each path ends the activity and reports once through callback8.
 */
public class BattleNetLoginActivity extends BaseLoginActivity<GetCredentialsParams> {

    /**
     * Created in startAuth, and receives the activity results for the auth flow.
     */
    private CallbackManager callbackManager;

    public BattleNetLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected GetCredentialsParams createArgs(Intent intent) {
        // Delegates to wrapIntent, which is protected, so a subclass can override how the params
        // are built.
        return wrapIntent(intent);
    }

    protected GetCredentialsParams wrapIntent(Intent intent) {
        return new GetCredentialsParams(intent);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data,
                                 ActivityResultHandler activityResultHandler) {
        // Results that the auth SDK does not claim fall back to the base handler.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.onResult(activityResultHandler);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // battlenet 没有初始化成功
        if (!BattleNetActivity.isInitialized()) {
            Logger2.log("BattleNet not initialized");
            returnError(GetCredentialsErrCode.NOT_INITIALIZED);
            return;
        }

        // Example: no stored account under that name, or one with an empty extAccountId, ends with
        // USER_NOT_LOGIN before any auth flow starts.
        Account store_account = new AccountStore(activity, params.getGameId()).accounts().findByName(params.getChannel());
        if (store_account == null || TextUtils.isEmpty(store_account.extAccountId)) {
            returnError(GetCredentialsErrCode.USER_NOT_LOGIN);
            return;
        }

        startAuth(store_account.extAccountId);
    }

    /**
     * Checks without UI that the SDK's current account is accountId and reports a code with a
     * flag. It reports 0 and true when the account is set again and still matches, and 5 when the
     * ids differ before or after that reset. It reports 6 when the account is removed or the reset
     * errors, and 7 when nothing is authenticated.
     */
    public static void checkAuthValid(String accountId, CheckAuthValidCallback callback) {
        // 获取当前认证账号
        if (MobileAuth.getInstance().isAuthenticated()) {
            BlzAccount account = MobileAuth.getInstance().getAuthenticatedAccount();
            if (account != null && TextUtils.equals(account.getAccountId(), accountId)) {
                // Setting the same account again runs the SDK's check, and the answer comes back
                // through this listener.
                MobileAuth.getInstance()
                        .setAuthenticatedAccount(account.getAccountId(),
                                new OnAuthenticatedAccountSetListener() {
                                    @Override
                                    public void onAuthenticatedAccountSet(BlzAccount account) {
                                        Logger2.log("BattleNet onAuthenticatedAccountSet: " + account.toString());
                                        if (TextUtils.equals(account.getAccountId(), accountId)) {
                                            callback.isAuthValid(0, true);
                                        } else {
                                            Logger2.log("BattleNet isAuthValid: not consistent 2");
                                            callback.isAuthValid(5, false);
                                        }
                                    }

                                    @Override
                                    public void onAuthenticatedAccountRemoved() {
                                        Logger2.log("BattleNet onAuthenticatedAccountRemoved");
                                        callback.isAuthValid(6, false);
                                    }

                                    @Override
                                    public void onError(BlzMobileAuthError authError) {
                                        Logger2.log("BattleNet onError: " + authError.getCode() + " " + authError.getMessage());
                                        callback.isAuthValid(6, false);
                                    }
                                });
            } else {
                Logger2.log("BattleNet isAuthValid: not consistent 1");
                callback.isAuthValid(5, false);
            }
        } else {
            Logger2.log("BattleNet isAuthValid: not authenticate");
            callback.isAuthValid(7, false);
        }
    }

    private void returnAccount(BlzAccount account) {
        // The keys are fixed strings, and environmentType is stored as its getValue string.
        // HashMap accepts null, so any field the account leaves null is passed on as null.
        Map<String, String> info = new HashMap<>();
        info.put("accountId", account.getAccountId());
        info.put("authToken", account.getAuthToken());
        info.put("regionId", account.getRegionId());
        info.put("environmentType", account.getEnvironmentType().getValue());
        info.put("version", account.getVersion());

        info.put("accountName", account.getAccountName());
        info.put("battleTag", account.getBattleTag());
        info.put("bnetGuestID", account.getBnetGuestId());
        info.put("displayName", account.getDisplayName());

        // Success is reported before the activity finishes, and returnError keeps the same order.
        params.callback.onSuccess(info);
        activity.finish();
    }

    private void returnError(GetCredentialsErrCode errCode) {
        params.callback.onFail(errCode);
        activity.finish();
    }

    public void startAuth(final String expectedAccountId) {
        // Each call creates a new CallbackManager, which replaces any earlier one.
        callbackManager = CallbackManager.Factory.create();
        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount blzAccount) {
                Logger2.log("BattleNet onSuccess: " + blzAccount.toString());

                String authToken = blzAccount.getAuthToken();
                String accountId = blzAccount.getAccountId();

                // All three conditions must hold, so an empty token with a matching id still ends
                // with ACCOUNT_NOT_MATCH.
                if (!TextUtils.isEmpty(authToken)
                    && !TextUtils.isEmpty(accountId)
                    && TextUtils.equals(accountId, expectedAccountId)) {
                    returnAccount(blzAccount);
                } else {
                    returnError(GetCredentialsErrCode.ACCOUNT_NOT_MATCH);
                }
            }

            @Override
            public void onCancel() {
                Logger2.log("BattleNet onCancel");
                // A user cancel is reported as UNKNOWN_ERR, the same code as an SDK error.
                returnError(GetCredentialsErrCode.UNKNOWN_ERR);
            }

            @Override
            public void onError(BlzMobileAuthError authError) {
                Logger2.log("BattleNet onError: " + authError.getCode() + " " + authError.getMessage());
                returnError(GetCredentialsErrCode.UNKNOWN_ERR);
            }
        });

        // The flow starts only on a PluginActivityProxy and runs on its origin activity, while the
        // listener above is registered either way.
        if (activity instanceof PluginActivityProxy) {
            Activity context = ((PluginActivityProxy) activity).getOriginActivity();
            MobileAuth.getInstance().startAuthenticationFlow(context);
        }
    }
}
