/*
 * Shows a web page for e-card payment taken from the payment channel's URL. Alongside it, a
 * LoginRequestTask of type ECARD_PAY is started, with the order id as its refer. The outcome is
 * never decided here: both a pay-result callback and closing the window report an unknown result
 * and send the user to the order-result page.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.widget.webview.WebLinksActivity;

public class EcardPayActivity extends WebLinksActivity {
    /**
     * Created in onCreate before the page loads, so the result callbacks can use it.
     */
    private PaymentDispatcher payPresenter;

    public EcardPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected BaseIntentParams createArgs(Intent bundle) {
        return createPayIntent(bundle);
    }

    @Override
    protected WebLinksConfig getWindowConfig() {
        return new WebLinksConfig(((ChannelPaymentSource) params).getSource()).build();
    }

    /**
     * The status is ignored; every reported result becomes an unknown outcome for the order-result
     * page to settle.
     */
    @Override
    public void onPayResult(final int status) {
        payPresenter.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payPresenter = new PaymentDispatcher(activity, params);

        loadStartUrl();
        setupEcardPay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void closeWindow() {
        payPresenter.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
    }

    private void loadStartUrl() {
        super.loadUrl(((ChannelPaymentSource) params).payChannel.url);
    }

    private void setupEcardPay() {
        setBackButton(true);

        // Uses the app id and channel from the payment parameters; startTask runs it through the
        // base web screen.
        LoginRequestTask pollLoginTask = new LoginRequestTask(activity,
                ((ChannelPaymentSource) params).getAppId(), ((ChannelPaymentSource) params).getChannel(), LoginRequestTask.LoginType.ECARD_PAY)
                .setRefer(((ChannelPaymentSource) params).orderId);
        startTask(pollLoginTask);
    }

    protected ChannelPaymentSource createPayIntent(Intent intent) {
        return new ChannelPaymentSource(intent);
    }
}
