/*
 * Tests the two entries of the "wallet" controller against WalletApiStandIn, passing a null result
 * callback because only screens and server state are checked. With empty params the route passes
 * through WalletTransparentActivity to an AccountDetailActivity that shows the balance and card
 * count, and its red-packet row opens a WebView on the server's coupon page. With channel 2 it
 * opens the card list, then a card's detail and its unbind confirmation, after which the server
 * holds no cards for that user.
 */
package com.netease.epay.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.RedPaperActivity;
import com.netease.epay.sdk.wallet.ui.WalletBankCardDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletBankCardListActivity;
import com.netease.epay.sdk.wallet.ui.WalletTransparentActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletControllerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    @Test
    public void walletShowsTheAccountAndItsRedPacketsFromTheServer() throws Exception {
        EpayTestSupport.signIn("wallet-user");
        // One card is added so that the detail screen's count reads 1张 and the list has a row to
        // click.
        WalletApiStandIn.addCard("wallet-user", "qp1", "招商银行", "1234");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("wallet", host, new JSONObject(), null);

        WalletTransparentActivity loading = EpayTestSupport.next(host);
        // The detail screen is taken from what the intermediate transparent activity starts, using
        // the waiting form of next.
        AccountDetailActivity detail = EpayTestSupport.waitForNext(loading);
        // 100.00 is the balance the server reports, which the second test also reads for its own
        // user.
        assertEquals("100.00", ((TextView) detail.findViewById(R.id.tvBalanceAmount)).getText().toString());
        assertEquals("1张", ((TextView) detail.findViewById(R.id.tvCardsCount)).getText().toString());

        // the red packets row opens the server's coupon page
        detail.findViewById(R.id.rl_redpaper).performClick();
        RedPaperActivity redPapers = EpayTestSupport.next(detail);
        // The WebView is the first fragment's root view, so the wait needs both the fragment and
        // its created view before the cast.
        EpayTestSupport.waitFor(() -> redPapers.getSupportFragmentManager().getFragments().size() > 0
                && redPapers.getSupportFragmentManager().getFragments().get(0).getView() != null);
        WebView page = (WebView) redPapers.getSupportFragmentManager().getFragments().get(0).getView();
        // The coupon URL points at the server's port and carries the signed-in user as a query
        // parameter.
        assertEquals("http://127.0.0.1:" + WalletApiStandIn.PORT + "/epay/coupon/index.htm?user=wallet-user",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void cardListOpensACardThatCanBeUnbound() throws Exception {
        EpayTestSupport.signIn("card-user");
        WalletApiStandIn.addCard("card-user", "qp9", "工商银行", "9876");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("wallet", host, new JSONObject().put("channel", 2), null);

        WalletBankCardListActivity list = EpayTestSupport.next(host);
        ListView cards = list.findViewById(R.id.lv_wallet_bank_card_list);
        // getItem(0) is also checked so that the click below lands on a loaded card rather than an
        // empty row.
        EpayTestSupport.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0
                && cards.getAdapter().getItem(0) != null);
        // performItemClick with a null view and position 0 stands for a tap on the first card.
        cards.performItemClick(null, 0, 0);

        WalletBankCardDetailActivity detail = EpayTestSupport.next(list);
        assertEquals("工商银行", ((TextView) detail.findViewById(R.id.tv_bank_name)).getText().toString());
        detail.findViewById(R.id.tv_cancel_card).performClick();
        // The unbind confirmation is a DialogFragment added under the tag cancel_card.
        EpayTestSupport.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("cancel_card") != null);
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("cancel_card");
        EpayTestSupport.findByText(confirm.getView(), "确定").performClick();

        // The finishing detail screen marks the unbind as done; the server must then hold no cards
        // for the user, while the balance stays at 100.00.
        EpayTestSupport.waitFor(detail::isFinishing);
        assertEquals(0, WalletApiStandIn.cardCount("card-user"));
        assertTrue(WalletApiStandIn.balance("card-user").equals("100.00"));
    }
}
