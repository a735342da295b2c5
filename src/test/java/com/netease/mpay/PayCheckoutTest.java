package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.server.MpaySignApiStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game pays an order through MpayApi: the checkout, its channel pages and the order's result,
 * against the mpay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCheckoutTest extends MpayStandInCase {
    @Before
    public void setUp() throws Exception {
        saveAccount("u1", "someone@example.com", "t1", 1);
    }

    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + what + " in time");
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<String> screen(FragmentActivity shell) {
        return texts(shell.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The game config's use_v2_pages: the second checkout lists the order's channels, the mobile card goes through the second result page, whose success reaches the game. */
    @Test
    public void secondCheckoutPaysByMobileCardThroughTheSecondResultPage() throws Exception {
        MpayServerStandIn.setGameConfig("use_v2_pages", true);
        initAndSync(game);
        final int[] result = {-1};
        final FragmentActivity shell = openCheckout("o12", result);
        assertTrue(controller(shell) instanceof CheckStandController);
        assertTrue(screen(shell).contains("product of o12"));
        RecyclerView list = shell.findViewById(R.id.netease_mpay__main_channel_list);
        assertEquals(3, list.getAdapter().getItemCount());
        clickNow(list.getChildAt(0));
        clickNow(shell.findViewById(R.id.netease_mpay__pay));
        FragmentActivity resultShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        assertTrue(controller(resultShell) instanceof PayResultPage2);
        Intent cardIntent = shadowOf(resultShell).getNextStartedActivity();
        final FragmentActivity cardShell = Robolectric.buildActivity(MpayPayActivity.class, cardIntent).setup().get();
        clickNow(((RecyclerView) cardShell.findViewById(R.id.netease_mpay__mcard_price_list)).getChildAt(1));
        ((EditText) cardShell.findViewById(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        ((EditText) cardShell.findViewById(R.id.netease_mpay__mcard_card_num2)).setText("secret");
        clickNow(cardShell.findViewById(R.id.netease_mpay__pay));
        waitUntil("card payment", cardShell::isFinishing);
        assertEquals("1234567890", MpayServerStandIn.lastParams("/games/g1/orders/o12/payments/mobilecard").get("card_no"));

        shadowOf(resultShell).receiveResult(cardIntent, shadowOf(cardShell).getResultCode(), shadowOf(cardShell).getResultIntent());
        assertTrue(screen(resultShell).toString(), screen(resultShell).contains("product of o12"));
        clickNow(resultShell.findViewById(R.id.netease_mpay__return_game));
        ((BaseActivity) shell).onActivityResult(2, shadowOf(resultShell).getResultCode(), shadowOf(resultShell).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, result[0]);
    }

    /** Checkout and mobile card: the order and the stand-in's channels show, the card form reaches the order's payment, the outcome reaches the game's callback. */
    @Test
    public void checkoutShowsTheOrderAndChannelsAndTheMobileCardFormReachesTheOrderAndTheGame() throws Exception {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        final int[] result = {-1};
        final PaymentResult[] outcome = new PaymentResult[1];
        api.pay("u1", "o1", null, false, new PaymentCallback() {
            @Override
            public void onFinish(int code, PaymentResult paymentResult) {
                result[0] = code;
                outcome[0] = paymentResult;
            }
        });
        Intent started = shadowOf(game).getNextStartedActivity();
        final FragmentActivity shell = Robolectric.buildActivity(MpayPayActivity.class, started).setup().get();
        waitUntil("channels", () -> screen(shell).contains("Mobile card"));
        assertTrue(screen(shell).contains("product of o1"));
        RecyclerView list = shell.findViewById(R.id.netease_mpay__main_channel_list);
        assertEquals(3, list.getAdapter().getItemCount());
        laidOut(list);
        assertTrue(MpayServerStandIn.requests().contains("GET /games/g1/orders/o1"));

        // The mobile card channel: its pay button opens the result screen, which opens the card page.
        clickNow(list.getChildAt(0));
        clickNow(shell.findViewById(R.id.netease_mpay__pay));
        Intent resultIntent = shadowOf(shell).getNextStartedActivity();
        final FragmentActivity resultShell = Robolectric.buildActivity(MpayPayActivity.class, resultIntent).setup().get();
        // Meanwhile the checkout polls the order.
        waitUntil("order poll", () -> MpayServerStandIn.requests().contains("GET /games/g1/orders/o1.json"));
        Intent cardIntent = shadowOf(resultShell).getNextStartedActivity();
        FragmentActivity cardShell = Robolectric.buildActivity(MpayPayActivity.class, cardIntent).setup().get();
        assertTrue(controller(cardShell) instanceof McardPayPage);

        // The card form goes to the order's mobile card payment; the order is still unpaid.
        RecyclerView prices = cardShell.findViewById(R.id.netease_mpay__mcard_price_list);
        clickNow(prices.getChildAt(1));
        ((EditText) cardShell.findViewById(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        ((EditText) cardShell.findViewById(R.id.netease_mpay__mcard_card_num2)).setText("secret");
        clickNow(cardShell.findViewById(R.id.netease_mpay__pay));
        waitUntil("card payment", cardShell::isFinishing);
        Map<String, String> sent = MpayServerStandIn.lastParams("/games/g1/orders/o1/payments/mobilecard");
        assertEquals("30", sent.get("amount"));
        assertEquals("1234567890", sent.get("card_no"));
        assertEquals("secret", sent.get("card_password"));
        assertEquals("u1", sent.get("id"));

        // Back on the result screen, which shows the card's outcome; closing it hands the outcome to the game.
        shadowOf(resultShell).receiveResult(cardIntent, shadowOf(cardShell).getResultCode(), shadowOf(cardShell).getResultIntent());
        assertEquals(-1, result[0]);
        clickNow(resultShell.findViewById(R.id.netease_mpay__return_game));
        assertTrue(resultShell.isFinishing());
        // The result screen was opened with request code 2 (AbstractPayActivity.openPayResult).
        ((BaseActivity) shell).onActivityResult(2, shadowOf(resultShell).getResultCode(), shadowOf(resultShell).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, result[0]);
        assertEquals(PaymentResult.SUCCESS, outcome[0]);
    }

    /** The server asks the password before the order's status: a wrong one stays in the dialog with the server's reason, the right one's new token polls on until the paid order reaches the game. */
    @Test
    public void checkoutPollTheServerAsksThePasswordForGoesOnWithThePasswordsNewToken() throws Exception {
        MpayServerStandIn.askPasswordForPay("t1", "secret");
        final int[] result = {-1};
        final FragmentActivity shell = payByMobileCard("o10", result);

        // the poll is refused: the password dialog
        waitUntil("order poll", () -> MpayServerStandIn.requests().contains("GET /games/g1/orders/o10.json"));
        final android.app.Dialog dialog = alertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("t1", MpayServerStandIn.lastParams("/games/g1/orders/o10.json").get("token"));
        EditText password = dialog.findViewById(R.id.netease_mpay__alert_input);
        final TextView error = dialog.findViewById(R.id.netease_mpay__alert_error);
        password.setText("wrong");
        clickNow(dialog.findViewById(R.id.netease_mpay__alert_positive));
        waitUntil("server's reason", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("wrong password", error.getText().toString());
        assertTrue(dialog.isShowing());

        password.setText("secret");
        clickNow(dialog.findViewById(R.id.netease_mpay__alert_positive));
        waitUntil("dialog closed", () -> !dialog.isShowing());
        final String token = new AccountStore(game, "g1").accounts().findAccount("u1").token;
        assertTrue(token, !"t1".equals(token));
        waitUntil("poll with the new token", () -> token.equals(MpayServerStandIn.lastParams("/games/g1/orders/o10.json").get("token")));
        MpayServerStandIn.markPaid("o10");
        waitUntil("paid result", () -> shadowOf(shell).peekNextStartedActivity() != null);
        returnToGame(shell);
        assertEquals(0, result[0]);
    }

    /** Top-up: e-card short of the price opens the amount page, whose amount makes a top-up order and opens its channels. */
    @Test
    public void eCardShortOfThePriceTopsUpThroughAmountAndChannelPages() throws Exception {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        // The game's login synced the config, top-up amounts among it.
        sync(game, new MpayConfig(MpayServerStandIn.URL));
        api.pay("u1", "o2", null, false, null);
        final FragmentActivity shell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitUntil("channels", () -> screen(shell).contains("Mobile card"));
        RecyclerView list = shell.findViewById(R.id.netease_mpay__main_channel_list);
        laidOut(list);
        clickNow(list.getChildAt(1));
        clickNow(shell.findViewById(R.id.netease_mpay__pay));

        FragmentActivity amountShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        assertTrue(controller(amountShell) instanceof DepositAmountPage);
        RecyclerView amounts = amountShell.findViewById(R.id.netease_mpay__depoist_amount_list);
        waitUntil("amounts", () -> amounts.getChildCount() > 0);
        clickNow(amounts.getChildAt(0).findViewById(R.id.netease_mpay__select));
        waitUntil("top-up order", () -> shadowOf(amountShell).peekNextStartedActivity() != null);
        assertEquals("1.00", MpayServerStandIn.lastParams("/games/g1/deposit/orders").get("price"));
        assertEquals("t1", MpayServerStandIn.lastParams("/games/g1/deposit/orders").get("token"));

        FragmentActivity channelShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(amountShell).getNextStartedActivity()).setup().get();
        assertTrue(controller(channelShell) instanceof DepositChannelActivity);
        RecyclerView channels = channelShell.findViewById(R.id.netease_mpay__main_channel_list);
        waitUntil("top-up channels", () -> channels.getAdapter() != null && channels.getAdapter().getItemCount() > 0);
        laidOut(channels);
        assertTrue(screen(channelShell).toString(), screen(channelShell).contains("Mobile card"));

        // The chosen channel's page takes the top-up order (the result screen opens it).
        clickNow(channels.getChildAt(0));
        clickNow(channelShell.findViewById(R.id.netease_mpay__pay));
        FragmentActivity resultShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(channelShell).getNextStartedActivity()).setup().get();
        FragmentActivity cardShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(resultShell).getNextStartedActivity()).setup().get();
        assertTrue(controller(cardShell) instanceof McardPayPage);
        assertEquals("deposit-1", ((com.netease.mpay.intent.ChannelPaymentSource) ((McardPayPage) controller(cardShell)).params).orderId);
    }

    /** The checkout polls the order: unpaid it opens no result; once the order is paid, the result reaches the game. */
    @Test
    public void checkoutPollsTheOrderAndAPaidOrderReachesTheGame() throws Exception {
        final int[] result = {-1};
        final FragmentActivity shell = payByMobileCard("o3", result);

        waitUntil("order poll", () -> MpayServerStandIn.requests().contains("GET /games/g1/orders/o3.json"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertTrue(shadowOf(shell).peekNextStartedActivity() == null);
        MpayServerStandIn.markPaid("o3");
        waitUntil("paid result", () -> shadowOf(shell).peekNextStartedActivity() != null);
        returnToGame(shell);
        assertEquals(0, result[0]);
    }

    /** The checkout's QR channel: picking it shows the order's code in place of the spinner and polls the order; once paid, the result reaches the game. */
    @Test
    public void checkoutQrChannelShowsTheOrdersCodeAndAPaidOrderReachesTheGame() throws Exception {
        final int[] result = {-1};
        final FragmentActivity shell = openCheckout("o11", result);
        RecyclerView list = shell.findViewById(R.id.netease_mpay__main_channel_list);
        List<String> row = texts(list.getChildAt(2), new ArrayList<String>());
        assertTrue(row.toString(), row.contains("WeChat QR"));
        clickNow(list.getChildAt(2));
        final android.widget.ImageView code = shell.findViewById(R.id.netease_mpay__img_qr_code);
        waitUntil("code", () -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(View.GONE, shell.findViewById(R.id.netease_mpay__progress_qr_code).getVisibility());
        Map<String, String> sent = MpayServerStandIn.lastParams("/games/g1/orders/o11/qrcode");
        assertEquals("weixinpayqr", sent.get("pay_method"));
        assertEquals("u1", sent.get("id"));
        assertEquals("t1", sent.get("token"));
        assertTrue(MpayServerStandIn.requests().contains("GET /qrcode/o11-weixinpayqr.png"));

        waitUntil("order poll", () -> MpayServerStandIn.requests().contains("GET /games/g1/orders/o11.json"));
        MpayServerStandIn.markPaid("o11");
        waitUntil("paid result", () -> shadowOf(shell).peekNextStartedActivity() != null);
        returnToGame(shell);
        assertEquals(0, result[0]);
    }

    /** The order's default_pay_method: the checkout opens with that channel selected, and its QR code is asked for without a tap. */
    @Test
    public void checkoutPreselectsTheOrdersDefaultChannel() throws Exception {
        MpayServerStandIn.setOrderInit("o13", "default_pay_method", "weixinpayqr");
        final int[] result = {-1};
        final FragmentActivity shell = openCheckout("o13", result);
        RecyclerView list = shell.findViewById(R.id.netease_mpay__main_channel_list);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.netease_mpay__channel_selected).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.netease_mpay__channel_selected).getVisibility());
        waitUntil("code", () -> shell.findViewById(R.id.netease_mpay__img_qr_code) != null
                && ((android.widget.ImageView) shell.findViewById(R.id.netease_mpay__img_qr_code)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals("weixinpayqr", MpayServerStandIn.lastParams("/games/g1/orders/o13/qrcode").get("pay_method"));
    }

    /** A channel's icon_url: its row in the checkout and its pay page show the logo from that address, not from its description. */
    @Test
    public void checkoutShowsEachChannelsLogoFromItsIconAddress() throws Exception {
        MpayServerStandIn.setOrderInit("o16", "pay_methods", new org.json.JSONArray().put(new org.json.JSONObject()
                .put("key", "mobilecard").put("name", "Mobile card").put("enabled", true).put("select_amounts", "[10,30,50]")
                .put("description", "pay by card").put("icon_url", MpayServerStandIn.URL + "/mpay/qrcode/logo-mobilecard.png")));
        final FragmentActivity shell = openCheckout("o16", new int[1]);
        waitUntil("row logo", () -> MpayServerStandIn.requests().contains("GET /qrcode/logo-mobilecard.png"));
        clickNow(((RecyclerView) shell.findViewById(R.id.netease_mpay__main_channel_list)).getChildAt(0));
        waitUntil("page logo", () -> {
            for (androidx.fragment.app.Fragment page : shell.getSupportFragmentManager().getFragments()) {
                if (page instanceof com.netease.mpay.pay.nonqr.NonQrPayChannelFragment && page.getView() != null) {
                    return ((android.widget.ImageView) page.getView().findViewById(R.id.netease_mpay__channel_icon)).getDrawable()
                            instanceof android.graphics.drawable.BitmapDrawable;
                }
            }
            return false;
        });
    }

    /** The order's alipay_one_step, Alipay among its channels: the checkout opens on the one-step dialog with the order and Alipay; passing it up shows the channels. */
    @Test
    public void alipayOneStepOrderOpensOnTheOneStepDialogWhoseOtherButtonShowsTheChannels() throws Exception {
        MpayServerStandIn.offer("o14", "alipay", "Alipay");
        MpayServerStandIn.setOrderInit("o14", "alipay_one_step", true);
        final FragmentActivity shell = openOnDialog("o14", R.id.netease_mpay__one_step_pay, new int[1]);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("product of o14") && shown.contains("Alipay"));
        clickNow(dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay));
        assertTrue(!dialog.isShowing());
        waitUntil("channels", () -> shell.findViewById(R.id.netease_mpay__main_channel_list) != null
                && ((RecyclerView) shell.findViewById(R.id.netease_mpay__main_channel_list)).getAdapter() != null);
        RecyclerView list = shell.findViewById(R.id.netease_mpay__main_channel_list);
        laidOut(list);
        List<String> rows = texts(list, new ArrayList<String>());
        assertTrue(rows.toString(), rows.contains("Alipay") && rows.contains("Mobile card"));
    }

    /** The order's guide_pay_method alipay: the checkout opens on the Alipay guide with the order and the player; its pay button goes to the Alipay page. */
    @Test
    public void alipayGuideOrderOpensOnTheGuideWhosePayButtonOpensAlipay() throws Exception {
        MpayServerStandIn.offer("o15", "alipay", "Alipay");
        MpayServerStandIn.setOrderInit("o15", "guide_pay_method", "alipay");
        FragmentActivity shell = openOnDialog("o15", R.id.netease_mpay__alipay_pay, new int[1]);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("product of o15") && shown.contains("Alipay") && shown.contains("someone@example.com"));
        clickNow(dialog.findViewById(R.id.netease_mpay__alipay_pay));
        FragmentActivity resultShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        FragmentActivity page = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(resultShell).getNextStartedActivity()).setup().get();
        assertTrue(controller(page) instanceof AlipayActivity);
    }

    /** The one-step dialog's pay: the server pays the order by the player's Alipay password-free contract, and the paid result reaches the game. */
    @Test
    public void alipayOneStepPayIsPaidByThePlayersContractAndReachesTheGame() throws Exception {
        MpayServerStandIn.offer("o16", "alipay", "Alipay");
        MpayServerStandIn.setOrderInit("o16", "alipay_one_step", true);
        MpaySignApiStandIn.addUser("u1", "t1");
        MpaySignApiStandIn.sign("u1", 1);
        final int[] result = {-1};
        final FragmentActivity shell = openOnDialog("o16", R.id.netease_mpay__one_step_pay, result);
        clickNow(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__one_step_pay));
        waitUntil("result screen", () -> shadowOf(shell).peekNextStartedActivity() != null);
        Map<String, String> sent = MpayServerStandIn.lastParams("/api/payments/one_step_payment/games/g1/orders/o16/pay");
        assertEquals("alipay", sent.get("pay_method"));
        assertEquals(new AccountStore(game, "g1").getLoginStore().getDeviceInfo().deviceId, sent.get("device_id"));
        returnToGame(shell);
        assertEquals(0, result[0]);
    }

    /** The second checkout (use_v2_pages) opens an alipay_one_step order on its one-step dialog; its pay, the player holding no Alipay contract, tells the server's reason and shows the channels. */
    @Test
    public void secondCheckoutOneStepPayWithoutAContractShowsTheChannels() throws Exception {
        MpayServerStandIn.setGameConfig("use_v2_pages", true);
        initAndSync(game);
        MpayServerStandIn.offer("o17", "alipay", "Alipay");
        MpayServerStandIn.setOrderInit("o17", "alipay_one_step", true);
        MpaySignApiStandIn.addUser("u1", "t1");
        final FragmentActivity shell = openOnDialog("o17", R.id.netease_mpay__one_step_pay, new int[1]);
        assertTrue(controller(shell) instanceof CheckStandController);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("product of o17") && shown.contains("Alipay"));
        clickNow(dialog.findViewById(R.id.netease_mpay__one_step_pay));
        assertEquals("no Alipay password-free contract; pay by another channel", nextAlert());
        assertTrue(!dialog.isShowing());
        waitUntil("channels", () -> shell.findViewById(R.id.netease_mpay__main_channel_list) != null
                && ((RecyclerView) shell.findViewById(R.id.netease_mpay__main_channel_list)).getAdapter() != null);
        assertTrue(shadowOf(shell).peekNextStartedActivity() == null);
    }

    /** The order's guide_pay_method epay: the checkout opens on the wallet's guide; its pay button opens the wallet's cashier on the server's wallet order. */
    @Test
    public void epayGuideOrderOpensOnTheGuideWhosePayButtonOpensTheWalletsCashier() throws Exception {
        storeDevice(true);
        MpayServerStandIn.offer("o18", "epay", "Wallet");
        MpayServerStandIn.setOrderInit("o18", "guide_pay_method", "epay");
        final FragmentActivity shell = openOnDialog("o18", R.id.netease_mpay__alipay_pay, new int[1]);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("product of o18") && shown.contains("Wallet"));
        clickNow(dialog.findViewById(R.id.netease_mpay__alipay_pay));
        waitUntil("cashier", () -> shadowOf(shell).peekNextStartedActivity() != null);
        assertEquals(com.netease.epay.sdk.pay.ui.PayingActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        assertEquals("epay-o18", com.netease.epay.sdk.base.core.BaseData.getBus().orderId);
        // the wallet's flow ends, as the player leaves its cashier; later wallet flows start anew
        com.netease.epay.sdk.ExitUtil.failCallback("FC0000", "left");
    }

    /** E-card top-up: the amount page's e-card entry opens the card form, which goes to the top-up's e-card payment; the server made no top-up order of the game's order, so it is refused. */
    @Test
    public void eCardFormGoesToTheTopUpPayment() throws Exception {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        sync(game, new MpayConfig(MpayServerStandIn.URL));
        api.pay("u1", "o4", null, false, null);
        final FragmentActivity shell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitUntil("channels", () -> screen(shell).contains("Mobile card"));
        RecyclerView list = shell.findViewById(R.id.netease_mpay__main_channel_list);
        laidOut(list);
        clickNow(list.getChildAt(1));
        clickNow(shell.findViewById(R.id.netease_mpay__pay));
        final FragmentActivity amountShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        waitUntil("amounts", () -> ((RecyclerView) amountShell.findViewById(R.id.netease_mpay__depoist_amount_list)).getAdapter() != null);

        clickNow(amountShell.findViewById(R.id.netease_mpay__deposit_ecard_channel));
        final FragmentActivity cardShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(amountShell).getNextStartedActivity()).setup().get();
        assertTrue(controller(cardShell) instanceof EcardDepositActivity);
        ((EditText) cardShell.findViewById(R.id.netease_mpay__ecard_card_num1)).setText("E-77");
        ((EditText) cardShell.findViewById(R.id.netease_mpay__ecard_card_num2)).setText("pw");
        ShadowToast.reset();
        clickNow(cardShell.findViewById(R.id.netease_mpay__deposit));
        waitUntil("e-card payment", () -> MpayServerStandIn.lastParams("/games/g1/deposit/orders/o4/payments/ecard") != null);
        Map<String, String> sent = MpayServerStandIn.lastParams("/games/g1/deposit/orders/o4/payments/ecard");
        assertEquals("E-77", sent.get("card_no"));
        assertEquals("pw", sent.get("card_password"));
        assertEquals("no such top-up order: o4", nextAlert());
        assertNull(shadowOf(cardShell).getNextStartedActivity());
    }

    /** The game's top-up (MpayApi.prepayNeteaseCoin): the amount page shows the balance and amounts, an amount makes a top-up order and opens its channels; leaving reaches the game. */
    @Test
    public void prepayOpensTheAmountPageWhoseAmountMakesATopUpOrder() throws Exception {
        final PaymentResult[] outcome = new PaymentResult[1];
        final FragmentActivity amountShell = openTopUp(outcome);
        assertTrue(controller(amountShell) instanceof DepositAmountPage);
        RecyclerView amounts = amountShell.findViewById(R.id.netease_mpay__depoist_amount_list);
        waitUntil("amounts", () -> amounts.getChildCount() > 0);
        assertEquals(3, amounts.getAdapter().getItemCount());
        assertTrue(screen(amountShell).toString(), screen(amountShell).contains("someone@example.com"));
        clickNow(amounts.getChildAt(1).findViewById(R.id.netease_mpay__select));
        waitUntil("top-up order", () -> shadowOf(amountShell).peekNextStartedActivity() != null);
        assertEquals("3.00", MpayServerStandIn.lastParams("/games/g1/deposit/orders").get("price"));
        FragmentActivity channelShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(amountShell).getNextStartedActivity()).setup().get();
        assertTrue(controller(channelShell) instanceof DepositChannelActivity);

        amountShell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PaymentResult.USER_CANCEL, outcome[0]);
    }

    /** The top-up's e-card entry: the card pays a top-up order the server made for it (it paid order "null"); paid, the result is a success with the balance. */
    @Test
    public void topUpByECardPaysATopUpOrder() throws Exception {
        final FragmentActivity amountShell = openTopUp(new PaymentResult[1]);
        waitUntil("amounts", () -> ((RecyclerView) amountShell.findViewById(R.id.netease_mpay__depoist_amount_list)).getAdapter() != null);
        clickNow(amountShell.findViewById(R.id.netease_mpay__deposit_ecard_channel));
        waitUntil("top-up order", () -> shadowOf(amountShell).peekNextStartedActivity() != null);
        final FragmentActivity cardShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(amountShell).getNextStartedActivity()).setup().get();
        ((EditText) cardShell.findViewById(R.id.netease_mpay__ecard_card_num1)).setText("E-78");
        ((EditText) cardShell.findViewById(R.id.netease_mpay__ecard_card_num2)).setText("pw");
        MpayServerStandIn.markPaid("deposit-1");
        clickNow(cardShell.findViewById(R.id.netease_mpay__deposit));
        waitUntil("result page", () -> shadowOf(cardShell).peekNextStartedActivity() != null);
        assertEquals("E-78", MpayServerStandIn.lastParams("/games/g1/deposit/orders/deposit-1/payments/ecard").get("card_no"));
        Intent result = shadowOf(cardShell).getNextStartedActivity();
        assertEquals(PaymentResult.SUCCESS, new com.netease.mpay.intent.ChannelOrderSource(result).paymentResult);
        FragmentActivity resultShell = Robolectric.buildActivity(MpayPayActivity.class, result).setup().get();
        assertFalse(screen(resultShell).contains(resultShell.getString(R.string.netease_mpay__pay_fail)));
    }

    /** The game's top-up (MpayApi.prepayNeteaseCoin) for u1: its amount page; outcome gets how it ended. */
    private FragmentActivity openTopUp(final PaymentResult[] outcome) throws Exception {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        sync(game, new MpayConfig(MpayServerStandIn.URL));
        api.prepayNeteaseCoin("u1", new PaymentCallback() {
            @Override
            public void onFinish(int code, PaymentResult paymentResult) {
                outcome[0] = paymentResult;
            }
        });
        return Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** The game pays its order with a designated channel: the checkout opens the result screen, which opens the channel's page. */
    private FragmentActivity[] payWith(String orderId, String channel, PaymentCallback callback) {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        api.pay("u1", orderId, channel, true, callback);
        FragmentActivity shell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        try {
            waitUntil("result screen", () -> shadowOf(shell).peekNextStartedActivity() != null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        FragmentActivity resultShell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        FragmentActivity page = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(resultShell).getNextStartedActivity()).setup().get();
        return new FragmentActivity[]{shell, resultShell, page};
    }

    private static PaymentResult outcome(FragmentActivity page) throws Exception {
        waitUntil("channel outcome", page::isFinishing);
        return new com.netease.mpay.intent.PayResult(shadowOf(page).getResultIntent()).paymentResult;
    }

    /** Alipay: the page gets the order's Alipay parameters with the user's token; the Alipay stand-in leaves it unpaid, a channel error. */
    @Test
    public void alipayPageSendsTheOrdersParametersToAlipayWhichLeavesItUnpaid() throws Exception {
        MpayServerStandIn.offer("o5", "alipay", "Alipay");
        FragmentActivity[] screens = payWith("o5", "alipay", null);
        assertTrue(controller(screens[2]) instanceof AlipayActivity);
        assertEquals(PaymentResult.PAY_CHANNEL_ERROR, outcome(screens[2]));
        Map<String, String> sent = MpayServerStandIn.lastParams("/games/g1/orders/o5/payments");
        assertEquals("alipay", sent.get("pay_method"));
        assertEquals("t1", sent.get("token"));
    }

    /** UnionPay: the order's pay data goes to the aggregate SDK, whose success (set by the test) is the page's outcome. */
    @Test
    public void unionPayPageHandsThePayDataToTheSdk() throws Exception {
        MpayServerStandIn.offer("o6", "yunshanfu", "UnionPay");
        com.netease.nepaggregate.sdk.open.NEPAggregatePay.setNextResult(com.netease.nepaggregate.sdk.open.NEPAggregatePayResult.PayCode.SUCCESS);
        FragmentActivity[] screens = payWith("o6", "yunshanfu", null);
        assertTrue(controller(screens[2]) instanceof YunShanFuPay);
        assertEquals(PaymentResult.SUCCESS, outcome(screens[2]));
        assertEquals("t1", MpayServerStandIn.lastParams("/games/g1/orders/o6/payments/yunshanfu").get("token"));
    }

    /** QR pay: the order's code is shown, the page polls the order; unpaid it stays, paid it reports success. */
    @Test
    public void qrCodePageShowsTheCodeAndPollsUntilPaid() throws Exception {
        FragmentActivity[] screens = payWith("o7", "weixinpayqr", null);
        FragmentActivity page = screens[2];
        assertTrue(controller(page) instanceof QrCodePayPage);
        android.widget.ImageView code = page.findViewById(R.id.netease_mpay__img_qr_code);
        waitUntil("code", () -> code.getDrawable() != null);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("weixinpayqr", MpayServerStandIn.lastParams("/games/g1/orders/o7/qrcode").get("pay_method"));
        waitUntil("order poll", () -> java.util.Collections.frequency(MpayServerStandIn.requests(), "GET /games/g1/orders/o7.json") >= 2);
        assertTrue(!page.isFinishing());
        MpayServerStandIn.markPaid("o7");
        assertEquals(PaymentResult.SUCCESS, outcome(page));
    }

    /** Web channel (QQ wallet): the page opens the pay address the server gives in QQ; back from QQ the outcome is unknown until the order is asked. */
    @Test
    public void qqWalletPageOpensTheServersPayAddressInQq() throws Exception {
        android.content.ComponentName qq = new android.content.ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.JumpActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(game.getPackageManager());
        pm.addActivityIfNotPresent(qq);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqapi");
        pm.addIntentFilterForActivity(qq, filter);
        MpayServerStandIn.offer("o8", "tenpay", "QQ wallet");
        FragmentActivity[] screens = payWith("o8", "tenpay", null);
        FragmentActivity page = screens[2];
        waitUntil("QQ opened", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("mqqapi://wallet/pay?order=o8", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals("tenpay", MpayServerStandIn.lastParams("/games/g1/orders/o8/payments").get("pay_method"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        page.onWindowFocusChanged(true);
        assertEquals(PaymentResult.PAY_CHANNEL_UNKNOWN, outcome(page));
    }

    /** Wallet: the checkout opens the wallet's cashier on the server's wallet order; left unpaid, the checkout offers its channels again. */
    @Test
    public void walletChannelOpensTheCashierOnTheServersWalletOrderAndAnUnpaidExitReturnsToTheChannels() throws Exception {
        MpayServerStandIn.offer("o9", "epay", "Wallet");
        // the player's device was registered at login, with its key
        com.netease.mpay.config.model.Device device = new AccountStore(game, "g1").getLoginStore().getDeviceInfo();
        device.secret = "0123456789abcdef".getBytes("UTF-8");
        new AccountStore(game, "g1").getLoginStore().saveDeviceInfo(device);
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        api.pay("u1", "o9", "epay", true, null);
        FragmentActivity shell = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitUntil("cashier", () -> shadowOf(shell).peekNextStartedActivity() != null);
        assertEquals(com.netease.epay.sdk.pay.ui.PayingActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        assertEquals("epay-o9", com.netease.epay.sdk.base.core.BaseData.getBus().orderId);
        assertEquals("t1", MpayServerStandIn.lastParams("/games/g1/orders/o9/payments/epay").get("token"));

        // the player leaves the cashier without paying: the wallet ends its flow with a failure
        com.netease.epay.sdk.ExitUtil.failCallback("FC0000", "left");
        waitUntil("channels", () -> shell.findViewById(R.id.netease_mpay__main_channel_list) != null
                && ((RecyclerView) shell.findViewById(R.id.netease_mpay__main_channel_list)).getAdapter() != null);
        assertEquals(3, ((RecyclerView) shell.findViewById(R.id.netease_mpay__main_channel_list)).getAdapter().getItemCount());
        assertTrue(shadowOf(shell).peekNextStartedActivity() == null);
    }

    /** The game pays the order (its result code goes to result[0]); the checkout's screen is built. */
    private FragmentActivity startPay(String orderId, final int[] result) throws Exception {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        api.pay("u1", orderId, null, false, new PaymentCallback() {
            @Override
            public void onFinish(int code, PaymentResult paymentResult) {
                result[0] = code;
            }
        });
        return Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** The game pays the order (its result code goes to result[0]); the checkout shows its channels, laid out. */
    private FragmentActivity openCheckout(String orderId, final int[] result) throws Exception {
        final FragmentActivity shell = startPay(orderId, result);
        waitUntil("channels", () -> screen(shell).contains("Mobile card"));
        laidOut(shell.findViewById(R.id.netease_mpay__main_channel_list));
        return shell;
    }

    /** The game pays the order (its result code goes to result[0]); the checkout opens on a dialog with the view of this id. */
    private FragmentActivity openOnDialog(String orderId, final int id, final int[] result) throws Exception {
        FragmentActivity shell = startPay(orderId, result);
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return shell;
    }

    /** The checkout of the order, paid by its first channel (mobile card), which opens the card page. */
    private FragmentActivity payByMobileCard(String orderId, int[] result) throws Exception {
        FragmentActivity shell = openCheckout(orderId, result);
        clickNow(((RecyclerView) shell.findViewById(R.id.netease_mpay__main_channel_list)).getChildAt(0));
        clickNow(shell.findViewById(R.id.netease_mpay__pay));
        assertTrue(shadowOf(shell).getNextStartedActivity() != null);
        return shell;
    }
}
