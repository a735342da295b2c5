/*
 * Shared base for the sign-and-pay controllers. It opens the next page of the flow and passes
 * along the source from the parsed params. Pages that poll also get the polling interval and
 * timeout, read from the stored common config for one result type. The dispatch and result pages
 * all use request code 2 and the channel select page uses 3, so subclasses tell replies apart by
 * those codes in onActivityResult. SignLauncher holds a method and token until launch() opens the
 * load result page; SignTask opens the same page after a delay on the main thread.
 */
package com.netease.mpay;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.SignMethodOrderPollIntent;
import com.netease.mpay.intent.SignMethodOrderRetryIntent;
import com.netease.mpay.intent.SignMethodsIntent;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethods;

public abstract class SignFlowBase<T extends BaseIntentParams> extends BaseController2<T> {

    /**
     * Every polling interval and timeout in this class is looked up for this one result type, so
     * changing it changes the timing of all the pages launched here.
     */
    final CommonConfig.ResultType payResultType = CommonConfig.ResultType.QR_CODE_PAY_RESULT;

    public SignFlowBase(FragmentActivity activity) {
        super(activity);
    }

    // request code 2: dispatch/result pages, 3: channel select page
    protected void launchPayChannelActivity(OrderInit.PayChannel payChannel, String sdkOrderId, String orderNo, String productName) {
        // The config is read fresh on each launch rather than cached, so a config stored later is
        // picked up by the next page opened.
        CommonConfigStore configStore = new CommonConfigStore(activity);
        CommonConfig commonConfig = configStore.getCommonConfig();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignPayDispatchPayChannelActivity,
                new PayOrderIntent(params.getSource(),
                        commonConfig.getPollingInterval(payResultType), commonConfig.getPollingTimeout(payResultType),
                        payChannel, sdkOrderId, orderNo, productName), null, 2);
    }

    protected void launchLoadResultActivity(SignMethods.SignMethod signMethod, String orderId) {
        CommonConfigStore configStore = new CommonConfigStore(activity);
        CommonConfig commonConfig = configStore.getCommonConfig();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignPayLoadResultActivity,
                new SignMethodOrderRetryIntent(params.getSource(),
                        commonConfig.getPollingInterval(payResultType), commonConfig.getPollingTimeout(payResultType),
                        signMethod, orderId), null, 2);
    }

    protected void launchChannelSelectActivity(SignMethods signMethods) {
        // No polling values are passed here because the select page only needs the method list;
        // its reply comes back under request code 3.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignChannelSelectActivity,
                new SignMethodsIntent(params.getSource(), signMethods), null, 3);
    }

    protected void launchQrCodeActivity(SignMethods.SignMethod signMethod, String orderId) {
        CommonConfigStore configStore = new CommonConfigStore(activity);
        CommonConfig commonConfig = configStore.getCommonConfig();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignPayDispatchQrCodeActivity,
                new SignMethodOrderPollIntent(params.getSource(),
                        commonConfig.getPollingInterval(payResultType), commonConfig.getPollingTimeout(payResultType),
                        signMethod, orderId), null, 2);
    }

    /**
     * Builder for a deferred load result launch: callers set the method and token, keep the object
     * and call launch() when ready.
     */
    protected class SignLauncher {
        SignMethods.SignMethod signMethod;
        String signToken;

        SignLauncher withMethod(SignMethods.SignMethod method) {
            signMethod = method;
            return this;
        }

        SignLauncher withToken(String token) {
            signToken = token;
            // Clearing the method means the page opens with only the token, e.g.
            // withMethod(m).withToken(t) launches with a null method.
            signMethod = null;
            return this;
        }

        SignLauncher withTokenAndMethod(String token, SignMethods.SignMethod method) {
            signToken = token;
            signMethod = method;
            return this;
        }

        void launch() {
            // The token is handed over as the order id argument of launchLoadResultActivity.
            launchLoadResultActivity(signMethod, signToken);
        }
    }

    /**
     * The sign started in another app: after one polling interval the load result page opens for
     * the method. cancel() drops it if the user is back before then.
     */
    protected class SignTask {
        /**
         * Posting to the main looper means the delayed launch runs on the UI thread even if start
         * is called from another thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Runnable pending;

        SignTask start(final SignMethods.SignMethod method) {
            long interval = new CommonConfigStore(activity).getCommonConfig().getPollingInterval(payResultType);
            pending = new Runnable() {
                @Override
                public void run() {
                    // Clearing pending before launching means a later cancel() finds nothing to
                    // remove.
                    pending = null;
                    launchLoadResultActivity(method, null);
                }
            };
            // postDelayed reads the polling interval as milliseconds, so the page opens one
            // interval after start.
            handler.postDelayed(pending, interval);
            return this;
        }

        void cancel() {
            if (pending != null) {
                handler.removeCallbacks(pending);
                pending = null;
            }
        }
    }
}
