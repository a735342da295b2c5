package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.server.MpaySignApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/**
 * Sign (password-free) pay through MpayApi: an order paid by the user's signed channel, and the
 * user's signed channels, against the sign calls of the mpay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land") // the result pages show in landscape (PageLoader)
public class SignPayTest extends MpayStandInCase {
    private MpayApi api;
    private final Object[] outcome = new Object[2];

    @Before
    public void setUp() {
        saveAccount("u1", "someone@example.com", "t1", 1);
        MpaySignApiStandIn.addUser("u1", "t1");
        api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
    }

    private FragmentActivity signPay(String signToken) {
        return signPayShell(signToken).get();
    }

    private ActivityController<MpayPayActivity> signPayShell(String signToken) {
        api.signPay(signToken, new PaymentCallback() {
            @Override
            public void onFinish(int result, PaymentResult paymentResult) {
                outcome[0] = result;
                outcome[1] = paymentResult;
            }
        });
        return Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The page's view of this id once it shows, the clock running meanwhile (the result pages poll). */
    private static View showing(FragmentActivity page, int id) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            View view = page.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        throw new AssertionError("not shown in time");
    }

    private static String text(FragmentActivity shell, int id) {
        return ((TextView) shell.findViewById(id)).getText().toString();
    }

    /** The user's signed channel pays the sign token's order; the result page's OK hands SUCCESS to the game. */
    @Test
    public void aSignedChannelPaysTheOrderAndTheGameHearsIt() throws Exception {
        MpaySignApiStandIn.sign("u1", 1);
        FragmentActivity shell = signPay("st1");
        assertTrue(controller(shell) instanceof SignPayFlow);
        assertEquals(View.VISIBLE, shown(shell, R.id.netease_mpay__sign_pay_product).getVisibility());
        assertEquals("Alipay password-free", text(shell, R.id.netease_mpay__channel_name));
        assertTrue(text(shell, R.id.netease_mpay__sign_pay_product).contains("product of st1"));

        clickNow(shell.findViewById(R.id.netease_mpay__confirm_pay));
        Intent resultIntent = nextStarted(shell);
        assertEquals("t1", MpayServerStandIn.lastParams("/games/g1/orders/st1/payments/signpay").get("token"));
        // the result page polls the order, which the contract paid
        confirmPaid(shell, resultIntent);
        assertTrue(shell.isFinishing());
    }

    /** An unsigned user signs the URL method (Alipay) on its sign page in the browser; left for the browser, the result page opens, sees the contract and the order it paid, and its OK hands SUCCESS to the game. */
    @Test
    public void aMethodSignedOnItsPageInTheBrowserPaysTheOrderAndTheGameHearsIt() throws Exception {
        String signPage = MpayServerStandIn.URL + "/mpay/contract/sign/st3-1";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signPage)), browser);
        ActivityController<MpayPayActivity> shellController = signPayShell("st3");
        FragmentActivity shell = shellController.get();
        showing(shell, R.id.netease_mpay__sign_pay_product);
        assertEquals("Alipay password-free", text(shell, R.id.netease_mpay__channel_name));

        clickNow(shell.findViewById(R.id.netease_mpay__confirm_pay));
        Intent page = nextStarted(shell);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(signPage, page.getDataString());
        // the browser covers the shell, which then opens the result page; the user signs there and comes back to it
        shellController.pause().stop();
        Intent resultIntent = nextStarted(shell);
        MpaySignApiStandIn.sign("u1", 1);
        confirmPaid(shell, resultIntent);
    }

    /** The contract ends before the user confirms: the server refuses to pay, a retry is refused again, cancel opens the order's result page and the game hears nothing yet. */
    @Test
    public void aContractGoneBeforeConfirmingIsRefusedAndOffersRetry() throws Exception {
        MpaySignApiStandIn.sign("u1", 1);
        FragmentActivity shell = signPay("st2");
        showing(shell, R.id.netease_mpay__sign_pay_product);
        assertEquals("Alipay password-free", text(shell, R.id.netease_mpay__channel_name));
        // the user unsigned elsewhere meanwhile
        MpaySignApiStandIn.signed("u1").clear();

        clickNow(shell.findViewById(R.id.netease_mpay__confirm_pay));
        Dialog refused = alertDialog();
        assertEquals("no password-free contract", ((TextView) refused.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        clickNow(refused.findViewById(R.id.netease_mpay__alert_positive));
        Dialog again = refused;
        for (int i = 0; i < 500 && again == refused; i++) {
            idle();
            again = alertDialog();
        }
        assertEquals(2, Collections.frequency(MpayServerStandIn.requests(), "POST /games/g1/orders/st2/payments/signpay"));
        clickNow(again.findViewById(R.id.netease_mpay__alert_negative));
        FragmentActivity result = Robolectric.buildActivity(MpayPayActivity.class, nextStarted(shell)).setup().get();
        assertTrue(controller(result) instanceof SignPayResultFlow);
        assertNull(outcome[0]);
    }

    /** The user's sign channels: the signed one and the method to sign another show; unsigning reaches the server, and leaving tells the game none is signed. */
    @Test
    public void theSignMethodsPageListsSignedChannelsAndUnsignReachesTheServer() throws Exception {
        MpaySignApiStandIn.sign("u1", 2);
        final int[] finished = {-1};
        api.showSignPayChannels(new SignPayChannelCallback() {
            @Override
            public void onFinish(int status) {
                finished[0] = status;
            }
        });
        FragmentActivity shell = Robolectric.buildActivity(MpayPayActivity.class, nextStarted(game)).setup().get();
        assertTrue(controller(shell) instanceof SignMethodsActivity);
        ListView list = (ListView) showing(shell, R.id.netease_mpay__sign_pay_list);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        View signed = list.getAdapter().getView(0, null, list);
        assertEquals("WeChat password-free", ((TextView) signed.findViewById(R.id.netease_mpay__channel_title)).getText().toString());
        assertEquals(View.VISIBLE, signed.findViewById(R.id.netease_mpay__label_signing).getVisibility());
        View method = list.getAdapter().getView(1, null, list);
        assertEquals("Alipay password-free", ((TextView) method.findViewById(R.id.netease_mpay__channel_title)).getText().toString());
        assertEquals(View.GONE, method.findViewById(R.id.netease_mpay__label_signing).getVisibility());

        clickNow(signed);
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickNow(options.getContentView().findViewById(R.id.netease_mpay__channel_un_sign));
        clickNow(alertDialog().findViewById(R.id.netease_mpay__alert_positive));
        for (int i = 0; i < 500 && !MpaySignApiStandIn.signed("u1").isEmpty(); i++) {
            idle();
        }
        assertEquals("2", MpayServerStandIn.lastParams("/api/contract/unsign").get("sign_type"));
        assertTrue(MpaySignApiStandIn.signed("u1").isEmpty());
        for (int i = 0; i < 500 && View.VISIBLE == list.getAdapter().getView(0, null, list)
                .findViewById(R.id.netease_mpay__label_signing).getVisibility(); i++) {
            idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.netease_mpay__label_signing).getVisibility());

        shell.onBackPressed();
        assertEquals(1, finished[0]);
        assertTrue(shell.isFinishing());
    }

    /** An unsigned user signs WeChat by its code from the sign methods page: the code is polled while unsigned; once signed, the result's OK tells the game signed (0). */
    @Test
    public void aMethodSignedByItsCodeFromTheSignMethodsPageReachesTheGame() throws Exception {
        final int[] finished = {-1};
        api.showSignPayChannels(status -> finished[0] = status);
        FragmentActivity page = Robolectric.buildActivity(MpayPayActivity.class, nextStarted(game)).setup().get();
        ListView list = (ListView) showing(page, R.id.netease_mpay__sign_pay_list);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            idle();
        }
        View weChat = list.getAdapter().getView(1, null, list);
        assertEquals("WeChat password-free", ((TextView) weChat.findViewById(R.id.netease_mpay__channel_title)).getText().toString());
        clickNow(weChat);
        FragmentActivity flow = Robolectric.buildActivity(MpayPayActivity.class, nextStarted(page)).setup().get();
        assertTrue(controller(flow) instanceof SignOnlyQrFlow);
        Intent qrIntent = nextStarted(flow);
        FragmentActivity qr = Robolectric.buildActivity(MpayPayActivity.class, qrIntent).setup().get();
        assertTrue(controller(qr) instanceof QrSignPage);
        ImageView code = (ImageView) showing(qr, R.id.netease_mpay__img_qr_code);
        for (int i = 0; i < 300 && (code.getDrawable() == null || MpayServerStandIn.lastParams("/api/qrcode/contract/query") == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(code.getDrawable() != null);
        assertEquals("2", MpayServerStandIn.lastParams("/api/contract/apply").get("sign_method"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!qr.isFinishing());

        MpaySignApiStandIn.sign("u1", 2);
        for (int i = 0; i < 300 && !qr.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        shadowOf(flow).receiveResult(qrIntent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        clickNow(showing(flow, R.id.netease_mpay__sign_success).findViewById(R.id.netease_mpay__ok));
        assertTrue(flow.isFinishing());
        ((BaseActivity) page).onActivityResult(2, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        assertEquals(0, finished[0]);
        assertTrue(page.isFinishing());
    }

    /** The sign result page the shell opened shows success; its OK hands SUCCESS (0) to the game. */
    private void confirmPaid(FragmentActivity shell, Intent resultIntent) throws Exception {
        FragmentActivity result = Robolectric.buildActivity(MpayPayActivity.class, resultIntent).setup().get();
        assertTrue(controller(result) instanceof SignPayResultFlow);
        clickNow(showing(result, R.id.netease_mpay__sign_success).findViewById(R.id.netease_mpay__ok));
        assertTrue(result.isFinishing());
        ((BaseActivity) shell).onActivityResult(2, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, outcome[0]);
        assertEquals(PaymentResult.SUCCESS, outcome[1]);
    }
}
