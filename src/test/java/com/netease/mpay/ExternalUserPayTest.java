package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.MpayServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The game has an external user's order paid by a QR code another app scans (MpayApi.externalUserPay).
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalUserPayTest extends MpayStandInCase {

    private static int polls() {
        return Collections.frequency(MpayServerStandIn.requests(), "GET /api/qrcode/query_external");
    }

    /** The page's view of this id once it shows on screen (its groups are hidden and shown), polls answered meanwhile. */
    private static View onScreen(FragmentActivity page, int id) throws InterruptedException {
        for (int i = 0; i < 100 && (page.findViewById(id) == null || !page.findViewById(id).isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return page.findViewById(id);
    }

    /** The game's externalUserPay of the order for the user, its page shown; the outcome (result, PaymentResult) goes to outcome. */
    private FragmentActivity startPay(String userId, String orderId, final Object[] outcome) {
        MpayApi api = new MpayApi(game, "g1", "login");
        api.init(new MpayConfig(MpayServerStandIn.URL));
        api.externalUserPay(userId, orderId, 2, new PaymentCallback() {
            @Override
            public void onFinish(int result, PaymentResult paymentResult) {
                outcome[0] = result;
                outcome[1] = paymentResult;
            }
        });
        return Robolectric.buildActivity(MpayPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Polls answered until the page opens the result page. */
    private static void awaitResultPage(FragmentActivity shell) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(shell).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    /** The order's code shows and is polled; the order stays unpaid until paid, then the result reaches the game. */
    @Test
    public void theOrdersCodeIsPolledUntilPaidAndTheResultReachesTheGame() throws Exception {
        final Object[] outcome = new Object[2];
        FragmentActivity shell = startPay("ext-1", "o9", outcome);
        ImageView code = (ImageView) shown(shell, R.id.netease_mpay__img_qr_code);
        assertTrue(code.getDrawable() != null);
        Map<String, String> sent = MpayServerStandIn.lastParams("/api/qrcode/create_external_pay");
        assertEquals("ext-1", sent.get("user_id"));
        assertEquals("o9", sent.get("order_id"));
        assertEquals("2", sent.get("src_client_type"));
        assertEquals("o9", MpayServerStandIn.lastParams("/api/qrcode/external_image").get("data_id"));
        assertEquals("app of game g1", ((TextView) shell.findViewById(R.id.netease_mpay__scan_app)).getText().toString());

        // Unpaid, the order is polled and nothing ends.
        for (int i = 0; i < 100 && polls() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(polls() >= 3);
        assertEquals("o9", MpayServerStandIn.lastParams("/api/qrcode/query_external").get("order_id"));
        assertNull(shadowOf(shell).peekNextStartedActivity());
        assertNull(outcome[0]);

        MpayServerStandIn.markPaid("o9");
        awaitResultPage(shell);
        returnToGame(shell);
        assertEquals(0, outcome[0]);
        assertEquals(PaymentResult.SUCCESS, outcome[1]);
        assertTrue(shell.isFinishing());
    }

    /** Scanned, the page shows so; expired, it stops polling and its refresh fetches a new code, which is polled until paid. */
    @Test
    public void aScannedThenExpiredCodeIsRefreshedAndTheNewCodeIsPaid() throws Exception {
        final Object[] outcome = new Object[2];
        FragmentActivity shell = startPay("ext-2", "o10", outcome);
        assertTrue(onScreen(shell, R.id.netease_mpay__pay_qrcode_scan).isShown());

        MpayServerStandIn.scanExternalPay("o10");
        assertTrue(onScreen(shell, R.id.netease_mpay__pay_qrcode_scanned).isShown());
        assertFalse(shell.findViewById(R.id.netease_mpay__pay_qrcode_scan).isShown());

        MpayServerStandIn.expireExternalPay("o10");
        View expired = onScreen(shell, R.id.netease_mpay__pay_qrcode_expired);
        assertTrue(expired.isShown());
        assertFalse(shell.findViewById(R.id.netease_mpay__pay_qrcode_scanned).isShown());
        int polls = polls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(polls, polls());

        click(expired.findViewById(R.id.netease_mpay__refresh));
        assertTrue(onScreen(shell, R.id.netease_mpay__pay_qrcode_scan).isShown());
        assertTrue(((ImageView) shell.findViewById(R.id.netease_mpay__img_qr_code)).getDrawable() != null);
        assertEquals(2, MpayServerStandIn.requests().stream().filter(r -> r.endsWith(" /api/qrcode/create_external_pay")).count());
        assertEquals("o10", MpayServerStandIn.lastParams("/api/qrcode/create_external_pay").get("order_id"));

        MpayServerStandIn.markPaid("o10");
        awaitResultPage(shell);
        returnToGame(shell);
        assertEquals(PaymentResult.SUCCESS, outcome[1]);
    }

    /** A payment the payer's channel refused: the result page tells to order again and the game hears a channel error. */
    @Test
    public void aRefusedPaymentShowsTheFailureAndTheGameHearsAChannelError() throws Exception {
        final Object[] outcome = new Object[2];
        FragmentActivity shell = startPay("ext-3", "o11", outcome);
        MpayServerStandIn.scanExternalPay("o11");
        assertTrue(onScreen(shell, R.id.netease_mpay__pay_qrcode_scanned).isShown());

        MpayServerStandIn.markFailed("o11");
        awaitResultPage(shell);
        FragmentActivity result = Robolectric.buildActivity(MpayPayActivity.class, shadowOf(shell).peekNextStartedActivity()).setup().get();
        assertEquals(PluginHelper.getString(result, R.string.netease_mpay__return_game_to_order_again),
                ((TextView) result.findViewById(R.id.netease_mpay__pay_result).findViewById(R.id.netease_mpay__pay_failure_reason)).getText().toString());
        returnToGame(shell);
        assertEquals(1, outcome[0]);
        assertEquals(PaymentResult.PAY_CHANNEL_ERROR, outcome[1]);
    }
}
