/*
 * Fetches the wallet balance detail from one of three endpoints, chosen by the launching intent's
 * channel extra. The parsed response is stored in a static AccountCache field, and the current
 * activity is then replaced with the matching detail screen. Each request has its own NetCallback.
 * On success it caches the result and navigates; a failure, or a null response, goes through
 * dealWalletError, which closes the activity and hands the error code to the wallet controller.
 * channel is read once in the constructor, so the activity's intent must already carry it.
 */
package account.withdraw;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.CBGAccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.MarketAccountDetailActivity;

import org.json.JSONObject;

public class AccountDetailPresenter {
    private SdkActivity activity;
    private int channel;

    public AccountDetailPresenter(SdkActivity activity) {
        this.activity = activity;
        // A missing extra gives 0, which falls through to the default main.htm request in
        // loadAccountDetail.
        channel = activity.getIntent().getIntExtra("channel", 0);
    }

    /**
     * 查看账户余额
     */
    public void loadAccountDetail() {
        JSONObject params = new JsonBuilder().build();

        // Channel 1 adds walletType to the otherwise empty params and expects a CBGAccountDetail,
        // and channel 3 expects a MarketAccountDetail. Any other value, such as 0 or 2, queries
        // main.htm for a plain AccountDetail.
        if (channel == 1) {
            LogicUtil.jsonPut(params, "walletType", "CBG_WALLET");
            HttpClient.startRequest("get_merchant_wallet_balance.htm", params, true, activity, cbgCallback);
        } else if (channel == 3) {
            HttpClient.startRequest("get_market_balance.htm", params, true, activity, marketCallback);
        } else {
            HttpClient.startRequest("main.htm", params, true, activity, accountCallback);
        }
    }


    private NetCallback<AccountDetail> accountCallback = new NetCallback<AccountDetail>() {
        @Override
        public void success(FragmentActivity activity, final AccountDetail response) {
            // A null body arrives on the success path, so it is turned into the fixed FC1903 error
            // instead of caching null and opening a screen with no data.
            if (response == null) {
                dealWalletError(activity, new NewBaseResponse("FC1903", "SDK内部出现错误退出"));
                return;
            }
            // The result is handed over through this static field rather than the Intent, so it
            // must be set before the next screen starts. finish then drops the current screen from
            // the back stack.
            AccountCache.accountDetail = response;
            activity.startActivity(new Intent(activity, AccountDetailActivity.class));
            activity.finish();
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            // The base failure handling runs first, and then the screen is closed and the same
            // retcode and retdesc are reported to the wallet controller.
            super.onUnhandledFail(activity, response);
            dealWalletError(activity, response);
        }
    };

    private NetCallback<CBGAccountDetail> cbgCallback = new NetCallback<CBGAccountDetail>() {
        @Override
        public void success(FragmentActivity activity, CBGAccountDetail cbgDetail) {
            if (cbgDetail == null) {
                dealWalletError(activity, new NewBaseResponse("FC1903", "SDK内部出现错误退出"));
                return;
            }
            AccountCache.cbgAccountDetail = cbgDetail;
            activity.startActivity(new Intent(activity, CBGAccountDetailActivity.class));
            activity.finish();
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            super.onUnhandledFail(activity, response);
            dealWalletError(activity, response);
        }
    };

    private NetCallback<MarketAccountDetail> marketCallback = new NetCallback<MarketAccountDetail>() {
        @Override
        public void success(FragmentActivity activity, MarketAccountDetail marketAccountDetail) {
            if (marketAccountDetail == null) {
                dealWalletError(activity, new NewBaseResponse("FC1903", "SDK内部出现错误退出"));
                return;
            }
            AccountCache.marketAccountDetail = marketAccountDetail;
            activity.startActivity(new Intent(activity, MarketAccountDetailActivity.class));
            activity.finish();
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            super.onUnhandledFail(activity, response);
            dealWalletError(activity, response);
        }
    };

    /**
     * Finishes the activity only if it is not already finishing, then forwards the error as a
     * BaseEvent that still carries that activity. If no controller is registered under "wallet",
     * the error goes no further.
     */
    private void dealWalletError(FragmentActivity activity, NewBaseResponse newBaseResponse) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        WalletController controller = ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, activity));
        }
    }
}
