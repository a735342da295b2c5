/*
 * Checks that the bindMobile extend function refuses a player who is not logged in and opens
 * MobileLinkActivity once login data is present. The listener keeps only replies that carry a
 * code. The first call must therefore add one reply with code 2, and the second call, made after
 * UNISDK_LOGIN_JSON is set, must start the activity without adding another reply. tearDown quits
 * anti-addiction because ntInit also starts that channel.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.netease.mobile.link.MobileLinkActivity;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMobileLinkTest {
    @After
    public void tearDown() {
        // ntInit also started the anti-addiction channel
        AntiAddiction.getInstance().onGameQuit();
    }

    @Test
    public void bindMobileOpensTheLinkScreensOnlyForALoggedInPlayer() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(game);
        GamerInterface sdk = SdkMgr.getInst();
        List<JSONObject> replies = new ArrayList<>();
        // Messages without a "code" field are ignored, so whatever else the SDK sends does not
        // change the counts.
        sdk.setExtendFuncListener(json -> {
            try {
                JSONObject o = new JSONObject(json);
                if (o.has("code")) {
                    replies.add(o);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.ntInit(null);

        sdk.ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":1}");
        // With no login JSON set yet, bindMobile answers at once with code 2 and starts no screen.
        assertEquals(1, replies.size());
        assertEquals(2, replies.get(0).getInt("code"));

        String login = "{\"username\":\"u1\",\"chl_sdk_json\":\"{}\"}";
        // Only the prop is set, with no ntLogin call. Login data in UNISDK_LOGIN_JSON is enough
        // for bindMobile to proceed here.
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
        sdk.ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":1}");
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(MobileLinkActivity.class.getName(), screen.getComponent().getClassName());
        // Still one reply: the successful path answers by starting the activity, not with a coded
        // reply.
        assertEquals(1, replies.size());
    }
}
