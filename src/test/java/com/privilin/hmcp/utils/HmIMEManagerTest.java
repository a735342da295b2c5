/*
 * Tests the HmIMEManager singleton in two ways: showing and hiding the soft keyboard on a field in
 * an attached activity, and turning an instance ime_list message into IMEBeans. tearDown calls
 * release so the attached context does not carry into the next test.
 */
package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privilin.hmcp.beans.IMEBean;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMEListMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The soft keyboard the play view opens for the cloud, and the instance's input methods.
 */
@RunWith(RobolectricTestRunner.class)
public class HmIMEManagerTest {

    @After
    public void tearDown() {
        HmIMEManager.release();
    }

    @Test
    public void keyboardOpensOnTheInputFieldAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        HmIMEManager.getInstance().setAttachContext(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // showInput must return true, focus the field and make the shadowed InputMethodManager
        // report the keyboard visible; hideInput must then clear that state.
        assertTrue(HmIMEManager.getInstance().showInput(field));
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        HmIMEManager.getInstance().hideInput();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void instanceImeListMarksTheDefaultOne() throws Exception {
        JSONObject message = new JSONObject().put("type", "ime").put("event", "ime_list")
                .put("payload", "com.example.ime/.Ime;;" + IMEConfig.INSTANCE_IME_DEFAULT + ";");

        // The payload names one input method and then IMEConfig.INSTANCE_IME_DEFAULT. Parsing must
        // give two beans, and only the second may be flagged as default (isDefault 1, the other
        // 0).
        IMEListMessage list = HmIMEManager.getInstance().toIMEListBean(message);
        ArrayList<IMEBean> beans = list.getList();

        assertEquals(2, beans.size());
        assertEquals(0, beans.get(0).isDefault);
        assertEquals(1, beans.get(1).isDefault);
    }
}
