/*
 * Routes "setMeldaToSequence" for a user with one card, drags the first pay method below the
 * second, and checks that WalletApiStandIn has saved the new order before the sheet is closed. The
 * route goes through CommonEntranceActivity to PaySequenceUpdateActivity, whose first fragment
 * holds the list. The drag is simulated by calling the adapter's DragSortListener methods in the
 * order a drag would produce them.
 */
package com.netease.epay.sdk.meldato;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.meldato.ui.PaySequenceUpdateActivity;
import com.netease.epay.server.WalletApiStandIn;

import meldato.open.DragSortHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reordering the pay methods of password-free pay ("setMeldaToSequence"). */
@RunWith(RobolectricTestRunner.class)
public class SetMeldaToSequenceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    @Test
    public void draggedOrderIsSavedAndTheFlowEndsOnClose() throws Exception {
        EpayTestSupport.signIn("melda-seq");
        // With one card the list has two rows, the balance and card qp-1, as the count of 2 below
        // checks.
        WalletApiStandIn.addCard("melda-seq", "qp-1", "招商银行", "1234");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        // The meldaToId passed is "melda-" followed by the user name.
        ControllerRouter.route("setMeldaToSequence", host, new JSONObject().put("meldaToId", "melda-melda-seq"), r -> result[0] = r);
        CommonEntranceActivity entrance = EpayTestSupport.next(host);
        PaySequenceUpdateActivity page = EpayTestSupport.waitForNext(entrance);
        // Only the first fragment is read, so it must exist and have a view before the list is
        // looked up.
        EpayTestSupport.waitFor(() -> !page.getSupportFragmentManager().getFragments().isEmpty()
                && page.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View sheet = page.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView list = sheet.findViewById(R.id.recvPaySequence);
        assertEquals(2, list.getAdapter().getItemCount());

        // what the drag helper tells the list when the first row is dropped below the second
        ((DragSortHelper.DragSortListener) list.getAdapter()).onItemMoved(0, 1);
        ((DragSortHelper.DragSortListener) list.getAdapter()).onDragEnd();
        // The saved value is polled after onDragEnd, the call that ends the drag. Moving row 0
        // below row 1 turns balance,qp-1 into qp-1,balance.
        EpayTestSupport.waitFor(() -> "qp-1,balance".equals(WalletApiStandIn.paySequence("melda-seq")));

        // The close button is found by its text, and closing is what delivers the result with
        // 000000.
        EpayTestSupport.findByText(sheet, "关闭").performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
    }
}
