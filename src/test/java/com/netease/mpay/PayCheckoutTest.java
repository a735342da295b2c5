package com.netease.mpay;

import static org.junit.Assert.assertEquals;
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

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game pays an order through MpayApi: the checkout, its channel pages and the order's result,
 * against the mpay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCheckoutTest {
    private FragmentActivity game;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        serverUrl = ServerUrls.serverUrl;
        MpayServerStandIn.start();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Account account = new Account();
        account.uid = "u1";
        account.name = "someone@example.com";
        account.token = "t1";
        account.loginType = 1;
        new AccountStore(game, "g1").accounts().save(account, "login", true);
    }

    @After
    public void tearDown() {
        ServerUrls.serverUrl = serverUrl;
        MpayServerStandIn.stop();
    }

    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** A click as a user makes it: the screens take no second click within half a second. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object controller(FragmentActivity shell) throws Exception {
        java.lang.reflect.Field field = BaseActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        return field.get(shell);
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
        assertTrue(MpayServerStandIn.requests().contains("GET /games/g1/orders/o1"));

        // The mobile card channel: its pay button opens the result screen, which opens the card page.
        click(list.getChildAt(0));
        click(shell.findViewById(R.id.netease_mpay__pay));
        Intent resultIntent = shadowOf(shell).getNextStartedActivity();
        final FragmentActivity resultShell = Robolectric.buildActivity(MpayPayActivity.class, resultIntent).setup().get();
        Intent cardIntent = shadowOf(resultShell).getNextStartedActivity();
        FragmentActivity cardShell = Robolectric.buildActivity(MpayPayActivity.class, cardIntent).setup().get();
        assertTrue(controller(cardShell) instanceof McardPayPage);

        // The card form goes to the order's mobile card payment; the order is still unpaid.
        RecyclerView prices = cardShell.findViewById(R.id.netease_mpay__mcard_price_list);
        click(prices.getChildAt(1));
        ((EditText) cardShell.findViewById(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        ((EditText) cardShell.findViewById(R.id.netease_mpay__mcard_card_num2)).setText("secret");
        click(cardShell.findViewById(R.id.netease_mpay__pay));
        waitUntil("card payment", cardShell::isFinishing);
        Map<String, String> sent = MpayServerStandIn.lastParams("/games/g1/orders/o1/payments/mobilecard");
        assertEquals("30", sent.get("amount"));
        assertEquals("1234567890", sent.get("card_no"));
        assertEquals("secret", sent.get("card_password"));
        assertEquals("u1", sent.get("id"));

        // Back on the result screen, which shows the card's outcome; closing it hands the outcome to the game.
        shadowOf(resultShell).receiveResult(cardIntent, shadowOf(cardShell).getResultCode(), shadowOf(cardShell).getResultIntent());
        assertEquals(-1, result[0]);
        click(resultShell.findViewById(R.id.netease_mpay__return_game));
        assertTrue(resultShell.isFinishing());
        // The result screen was opened with request code 2 (AbstractPayActivity.openPayResult).
        ((BaseActivity) shell).onActivityResult(2, shadowOf(resultShell).getResultCode(), shadowOf(resultShell).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, result[0]);
        assertEquals(PaymentResult.SUCCESS, outcome[0]);
    }
}
