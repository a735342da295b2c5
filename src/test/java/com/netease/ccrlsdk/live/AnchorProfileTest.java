package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.LiveStandInsTest;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import meltefen.UserInfoController;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The anchor's profile as the setting screen opens it: the logged-in account's name and CC number
 * from the live service, its fans, and its room address, which "copy" puts on the clipboard.
 */
public class AnchorProfileTest extends LiveStandInsTest {
    @Test
    public void theSettingScreensAnchorOpensTheProfileOfTheLoggedInAccount() throws Exception {
        // Logged in once the game hears so and the account's details have come (an earlier
        // test's may still be on record).
        UserInfoController.getInstance().userDetail = null;
        Application app = init(new LiveSDKInitConfig(), "ticket-9");
        idleUntil(() -> events.toString().contains("onLoginCallBack")
                && UserInfoController.getInstance().userDetail != null);
        int uid = Integer.parseInt(UserInfoController.getInstance().uid);
        server.followers.put(uid, 37);

        CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\"}");
        LiveSettingActivity setting = Robolectric.buildActivity(LiveSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.tv_anchor_name).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LivePersonActivity.class.getName(), started.getComponent().getClassName());
        LivePersonActivity profile = Robolectric.buildActivity(LivePersonActivity.class, started).setup().get();
        TextView fans = profile.findViewById(R.id.tv_fans_num);
        idleUntil(() -> "37".contentEquals(fans.getText()));

        assertEquals("37", fans.getText().toString());
        assertEquals("anchor" + uid, ((TextView) profile.findViewById(R.id.tv_anchor_name)).getText().toString());
        String address = profile.addressView.getText().toString();
        // The room address ends with the account's CC number (its separator is one of the
        // blanked literals).
        assertTrue(address, address.startsWith("https://stream.example") && address.endsWith((uid + 200000) + "/"));
        profile.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(address));
    }
}
