package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import addcard.AddCardSmsFragment;
import addcard.CardInfoFragment;

/** Adding a card ("card", as the wallet's card list starts it). */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    public static <T extends Fragment> T waitForPage(FragmentActivity page, Class<T> cls) {
        EpayTestSupport.waitFor(() -> {
            Fragment f = page.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            return cls.isInstance(f) && f.getView() != null && f.isResumed();
        });
        return cls.cast(page.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
    }

    public static void inputs(View view, List<InputItemLayout> out) {
        if (view instanceof InputItemLayout) {
            out.add((InputItemLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inputs(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void cardNumberHolderAndSmsCodeBindTheCard() throws Exception {
        EpayTestSupport.signIn("card-add");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("card", host, ControllerJsonBuilder.getCardJson(false, 3, null), r -> result[0] = r);
        AddCardActivity page = EpayTestSupport.next(host);

        Fragment number = waitForPage(page, addcard.AddCardFragment.class);
        ((InputItemLayout) number.getView().findViewById(R.id.input_card)).setContent("6222020200112233445");
        number.getView().findViewById(R.id.btn_addcardnum_next_c).performClick();

        CardInfoFragment info = waitForPage(page, CardInfoFragment.class);
        List<InputItemLayout> rows = new ArrayList<>();
        inputs(info.getView(), rows);
        rows.get(0).setContent("张三");
        rows.get(1).setContent("110101199001011234");
        info.phoneInput.setContent(WalletApiStandIn.mobile("card-add"));
        EpayTestSupport.findByText(info.getView(), "下一步").performClick();

        AddCardSmsFragment sms = waitForPage(page, AddCardSmsFragment.class);
        ((EditText) sms.getView().findViewById(R.id.et_input_sms)).setText(WalletApiStandIn.lastSmsCode("card-add"));
        sms.getView().findViewById(R.id.btn_done).performClick();
        EpayTestSupport.waitFor(() -> result[0] != null);

        assertTrue(result[0].isSuccess);
        assertEquals("card-3445", result[0].otherParams.optString("quickPayId"));
        assertEquals(1, WalletApiStandIn.cardCount("card-add"));
    }

    /** The keyboard opening over a typed card number reports only the number's BIN. */
    @Test
    public void keyboardOverTypedNumberTracksOnlyItsBin() throws Exception {
        com.netease.epay.sdk.base.core.SdkConfig.isLogEnable = true;
        EpayTestSupport.signIn("card-bin");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerRouter.route("card", host, ControllerJsonBuilder.getCardJson(false, 3, null), r -> { });
        AddCardActivity page = EpayTestSupport.next(host);
        Fragment number = waitForPage(page, addcard.AddCardFragment.class);
        ((InputItemLayout) number.getView().findViewById(R.id.input_card)).setContent("6222020200112233445");
        ShadowLog.clear();
        RuntimeEnvironment.setQualifiers("+h300dp");
        page.getWindow().getDecorView().requestLayout();
        EpayTestSupport.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cardNoInput")));
        com.netease.epay.sdk.base.core.SdkConfig.isLogEnable = false;

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cardNoInput") && l.msg.contains("cardPrefix=622202,")));
    }
}
