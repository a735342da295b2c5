/*
 * Runs QQ login (channel 10) from the game's start call to its callback under Robolectric.
 * Meta-data gives the QQ app id, and a launcher entry lets the QQ package resolve. The shell
 * activity then asks QQ for a result and receives a canned token response. The callback sets the
 * flag the test waits on before it checks the user, the server request and that the shell
 * finishes.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayServerStandIn;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QqLoginActivityTest extends MpayStandInCase {
    /** QQ login: the QQ app's token is logged in at the mpay server and the account reaches the game's callback. */
    @Test
    public void qqTokenLogsInAndTheAccountReachesTheGame() throws Exception {
        MpayConfig config = initAndSync(game);
        Bundle meta = new Bundle();
        meta.putString("MPAY_SDK_10", "qq-app-1");
        // The meta-data value under MPAY_SDK_10 is what the QQ request must carry as client_id
        // further down.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = Tencent.QQ_PACKAGE;
        qq.activityInfo.name = "com.tencent.mobileqq.LoginActivity";
        // Registers a launcher activity for the QQ package so that an intent for it resolves in
        // the shadow package manager.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Tencent.QQ_PACKAGE), qq);

        // One-element arrays let the anonymous callback write results that the test thread reads
        // after waitFor.
        final User[] user = new User[1];
        final boolean[] done = new boolean[1];
        LoginManager.getInstance().startLoginChannelWithParams(game, new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1", "login", config),
                new AuthenticationCallback() {
                    @Override
                    public void onLoginSuccess(User u) {
                        user[0] = u;
                        done[0] = true;
                    }
                }, null, false), new LoginManager.LoginChannelParams(10, false, false), 30, null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MpayLoginActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the shell through create, start and resume, and the QQ request checked
        // next is started during this.
        MpayLoginActivity shell = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();

        ShadowActivity.IntentForResult toQq = shadowOf(shell).getNextStartedActivityForResult();
        assertNotNull("the QQ app was not asked", toQq);
        assertEquals("qq-app-1", toQq.intent.getStringExtra("client_id"));
        shadowOf(shell).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent().putExtra(Constants.KEY_RESPONSE,
                "{\"openid\":\"OPEN1\",\"access_token\":\"AT1\",\"expires_in\":\"7200\"}"));
        waitFor(done);

        // The uid comes from the response's openid: "OPEN1" becomes "qq-OPEN1".
        assertEquals("qq-OPEN1", user[0].uid);
        assertEquals(10, user[0].loginType);
        assertTrue(MpayServerStandIn.requests().contains("POST /api/users/login/qq"));
        assertTrue(shell.isFinishing());
    }
}
