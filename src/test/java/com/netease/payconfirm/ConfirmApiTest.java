/*
 * Tests payconfirm's order confirmation from end to end against ConfirmServerStandIn and the mpay
 * server. initAs stores a device and a logged-in account, inits mpay and pulls once. It then waits
 * until the server lists that account for device1. Orders placed on the server reach the device by
 * a local push broadcast or by a pull. A dialog shows the order text: its positive button confirms
 * the order (state 1) and its negative button refuses it (state 2). Further tests cover QR-code
 * info lookup and confirm or cancel calls made directly by the game. clearOrders empties the
 * server after each test.
 */
package com.netease.payconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.EpayTestSupport;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayStandInCase;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.payconfirm.server.ConfirmServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmApiTest extends MpayStandInCase {
    @After
    public void clearOrders() {
        ConfirmServerStandIn.clear();
    }

    /** The device and account a login stored; the game inits mpay with its server, and mpay inits payconfirm. */
    private void initAs(String user) {
        // payconfirm is set up with the Application before mpay's init, which in turn inits
        // payconfirm.
        ConfirmApi.onAppCreate(RuntimeEnvironment.getApplication());
        Device device = new Device(game, "game1");
        // "game1" and "device1" are the keys initAs later asks the server about.
        device.deviceId = "device1";
        AccountStore store = new AccountStore(game, "game1");
        store.getLoginStore().saveDeviceInfo(device);
        Account account = new Account();
        account.uid = user;
        account.name = user;
        store.accounts().save(account, "login", true);
        new MpayApi(game, "game1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        // the device's pull tells the server its accounts
        ConfirmApi.getInstance().doPullEvent();
        // The server only learns which accounts the device holds from a pull, so the tests wait
        // for this before placing orders.
        EpayTestSupport.waitFor(() -> user.equals(ConfirmServerStandIn.accountsOf("game1", "device1")));
    }

    /** The push service brings the order's event to the device (push type 1), or takes it away (2). */
    private static void push(String eventId, String pushType) {
        // The action and the customContent JSON (action "1", event id, push type) are what the
        // push receiver reads.
        Intent push = new Intent("com.netease.push.action.mpay.MESSAGE").putExtra("type", "content")
                .putExtra("customContent", "{\"action\":\"1\",\"event_id\":\"" + eventId + "\",\"push_type\":\"" + pushType + "\"}");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(push);
        // Idling the main looper delivers the broadcast before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog waitForDialog() {
        // The latest dialog may be an earlier one already dismissed, so it must also be showing.
        EpayTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pushedOrderIsShownAndConfirmed() {
        initAs("u1");
        ConfirmServerStandIn.Order order = ConfirmServerStandIn.placeOrder("ev1", "u1", "60 gems on PC");
        push("ev1", "1");

        AlertDialog dialog = waitForDialog();
        assertEquals("60 gems on PC", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EpayTestSupport.waitFor(() -> order.state == 1);
        // A confirm from the pushed dialog is recorded with eventFrom "3"; the game's
        // confirmQrCodePay records "2".
        assertEquals("3", order.eventFrom);
    }

    /** Orders pushed while one is shown wait; confirming it shows the next one still pending (one confirmed elsewhere meanwhile is passed over). */
    @Test
    public void confirmingAnOrderShowsTheNextPendingOne() {
        initAs("u5");
        ConfirmServerStandIn.Order first = ConfirmServerStandIn.placeOrder("ev6", "u5", "gems");
        ConfirmServerStandIn.Order elsewhere = ConfirmServerStandIn.placeOrder("ev7", "u5", "skin");
        ConfirmServerStandIn.Order last = ConfirmServerStandIn.placeOrder("ev8", "u5", "month card");
        push("ev6", "1");
        AlertDialog dialog = waitForDialog();
        // ev7 and ev8 arrive while ev6's dialog is up, so they wait in the queue. ev7 is then
        // confirmed from the game, so after ev6 the dialog must skip it and show ev8.
        push("ev7", "1");
        push("ev8", "1");
        ConfirmApi.getInstance().confirmQrCodePay("ev7", "camera");
        EpayTestSupport.waitFor(() -> elsewhere.state == 1);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog other than the first one, since the latest one stays the confirmed
        // dialog until the next is shown.
        EpayTestSupport.waitFor(() -> first.state == 1 && ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("month card", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // refused, it leaves no dialog up for the next test
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EpayTestSupport.waitFor(() -> last.state == 2);
    }

    /**
     * An order of an account the device did not send: its confirm is refused with the server's
     * reason, the order waits and its dialog stays up; once it is cancelled, the order pushed
     * meanwhile is shown.
     */
    @Test
    public void pushedOrderOfAnotherAccountIsNotConfirmed() {
        initAs("u5");
        ConfirmServerStandIn.Order order = ConfirmServerStandIn.placeOrder("ev9", "u6", "gems of another account");
        ConfirmServerStandIn.Order next = ConfirmServerStandIn.placeOrder("ev10", "u5", "skin");
        push("ev9", "1");

        AlertDialog dialog = waitForDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses the confirm, and its reason appears as the latest toast.
        EpayTestSupport.waitFor(() -> "订单不属于本设备的账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, order.state);
        assertTrue(dialog.isShowing());
        // ev10 is pushed while ev9's dialog is still up, so it is shown only after ev9 is
        // cancelled.
        push("ev10", "1");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EpayTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("skin", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EpayTestSupport.waitFor(() -> next.state == 2);
    }

    @Test
    public void pulledOrderCanBeRefused() {
        initAs("u2");
        ConfirmServerStandIn.Order order = ConfirmServerStandIn.placeOrder("ev2", "u2", "month card");
        // The pull from initAs came before the order was placed, so this second pull is what
        // fetches it without a push.
        ConfirmApi.getInstance().doPullEvent();

        AlertDialog dialog = waitForDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EpayTestSupport.waitFor(() -> order.state == 2);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void scannedCodeInfoOrFailure() {
        initAs("u3");
        ConfirmServerStandIn.placeOrder("ev3", "u3", "gift pack");
        PayQrCodeInfo[] info = new PayQrCodeInfo[1];
        int[] failed = {0};
        ConfirmApiCallback callback = new ConfirmApiCallback() {
            @Override
            public void onSuccess(PayQrCodeInfo i) {
                info[0] = i;
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure with code 0 is stored as -1, so the nonzero wait condition ends on any
                // failure.
                failed[0] = code == 0 ? -1 : code;
            }
        };
        ConfirmApi.getInstance().getQrCodeInfo("ev3", callback);
        EpayTestSupport.waitFor(() -> info[0] != null);
        // The server answers event ev3 with order id "order-ev3".
        assertEquals("order-ev3", info[0].orderId);

        ConfirmApi.getInstance().getQrCodeInfo("no-such-code", callback);
        EpayTestSupport.waitFor(() -> failed[0] != 0);
    }

    @Test
    public void scannedCodeIsConfirmedOrCancelledFromTheGame() {
        initAs("u4");
        ConfirmServerStandIn.Order paid = ConfirmServerStandIn.placeOrder("ev4", "u4", "gems");
        ConfirmServerStandIn.Order dropped = ConfirmServerStandIn.placeOrder("ev5", "u4", "skin");
        ConfirmApi.getInstance().confirmQrCodePay("ev4", "camera");
        ConfirmApi.getInstance().cancelQrCodePay("ev5", "camera");
        EpayTestSupport.waitFor(() -> paid.state == 1 && dropped.state == 2);
        assertEquals("2", paid.eventFrom);
    }
}
