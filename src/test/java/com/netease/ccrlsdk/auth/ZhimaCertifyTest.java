package com.netease.ccrlsdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.server.LiveTcpServer;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.LiveStandInsTest;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import meltefen.UserInfoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The real-name check through Alipay: name and ID go to the live service's certify, its order
 * opens Alipay, Alipay's return brings the screen back, and the certify result decides the
 * result page; a refused certify shows the service's reason.
 */
public class ZhimaCertifyTest extends LiveStandInsTest {
    @Before
    public void answerCertifies() {
        server.zhima = new LiveTcpServer.Zhima();
    }

    @After
    public void echoAgain() {
        server.zhima = null;
    }

    /** A logged-in player with a bound phone and a signed agreement, on the fill-in step. */
    private ActivityController<ZhimaAuthActivity> fillIn(String name, String id) throws Exception {
        UserInfoController.getInstance().userDetail = null;
        init(new LiveSDKInitConfig(), "ticket-7");
        idleUntil(() -> events.toString().contains("onLoginCallBack"));
        UserConfig.setBindPhone("13800000000");
        AppConfig.setSignedForSignAgreement(true);
        RealNameConfig.setAuthStatus(0);
        UserConfig.removeZhiMaAuthBizNo();

        ActivityController<ZhimaAuthActivity> screen = Robolectric.buildActivity(ZhimaAuthActivity.class).setup();
        idleUntil(() -> screen.get().findViewById(R.id.et_real_name) != null);
        ((TextView) screen.get().findViewById(R.id.et_real_name)).setText(name);
        ((TextView) screen.get().findViewById(R.id.et_identity_info)).setText(id);
        screen.get().findViewById(R.id.tv_auth_next_step).performClick();
        return screen;
    }

    /**
     * A logged-in player without a bound phone on the real-name screen's first step types the
     * number and asks for a code, which the live service sends to it.
     */
    private ActivityController<ZhimaAuthActivity> codeSentTo(String mobile) throws Exception {
        init(new LiveSDKInitConfig(), "ticket-7");
        idleUntil(() -> events.toString().contains("onLoginCallBack"));
        UserConfig.setBindPhone("");
        ActivityController<ZhimaAuthActivity> screen = Robolectric.buildActivity(ZhimaAuthActivity.class).setup();
        idleUntil(() -> screen.get().findViewById(R.id.et_phone_number) != null);
        ((TextView) screen.get().findViewById(R.id.et_phone_number)).setText(mobile);
        screen.get().findViewById(R.id.tv_get_validate_code).performClick();
        idleUntil(() -> server.sentCode(mobile) != null);
        return screen;
    }

    private static boolean isShown(ActivityController<ZhimaAuthActivity> screen, Class<?> step) {
        android.app.Fragment fragment = screen.get().getFragmentManager().findFragmentByTag(step.getSimpleName());
        return fragment != null && fragment.isVisible();
    }

    /** The code sent to the number binds it to the player, and the real name goes on to the agreement step. */
    @Test
    public void theSentCodeBindsThePhoneAndTheRealNameGoesOn() throws Exception {
        ActivityController<ZhimaAuthActivity> screen = codeSentTo("13900000000");
        ((TextView) screen.get().findViewById(R.id.et_verify_code)).setText(server.sentCode("13900000000"));
        screen.get().findViewById(R.id.tv_auth_next_step).performClick();

        idleUntil(() -> isShown(screen, AuthSignAgreementFragment.class));
        assertTrue(isShown(screen, AuthSignAgreementFragment.class));
        assertEquals("13900000000", UserConfig.getBindPhone());
        screen.destroy();
    }

    /** A code the service did not send is refused: the bind step stays with the service's error and no phone is bound. */
    @Test
    public void aWrongCodeLeavesThePhoneUnbound() throws Exception {
        ActivityController<ZhimaAuthActivity> screen = codeSentTo("13900000000");
        String wrong = server.sentCode("13900000000").equals("000000") ? "111111" : "000000";
        ((TextView) screen.get().findViewById(R.id.et_verify_code)).setText(wrong);
        screen.get().findViewById(R.id.tv_auth_next_step).performClick();

        String error = screen.get().getString(R.string.ccrlsdk_bind_phone_error_1);
        idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(isShown(screen, AuthBindPhoneFragment.class));
        assertEquals("", UserConfig.getBindPhone());
        screen.destroy();
    }

    @Test
    public void aCertifyPassedInAlipayShowsTheSuccessPage() throws Exception {
        server.zhima.passes = true;
        // Alipay is installed: it takes alipays:// links.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(alipay, filter);

        ActivityController<ZhimaAuthActivity> screen = fillIn("张三", "11010519491231002X");
        idleUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent toAlipay = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull(toAlipay);
        Uri link = toAlipay.getData();
        assertEquals("alipays", link.getScheme());
        assertEquals("zhima-certify", link.getQueryParameter("appId"));
        String bizNo = UserConfig.getZhiMaAuthBizNo();
        assertEquals("https://zmcert.example/certify?biz_no=" + bizNo + "&return=ccrlsdk://zhimaauth/content",
                link.getQueryParameter("url"));

        // Alipay sends the player back through the return link the certify named.
        int asked = Collections.frequency(server.received, (-24316 & 0xFFFF) + "/2213");
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ccrlsdk://zhimaauth/content")));
        idleUntil(() -> RealNameConfig.getAuthStatus() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RealNameConfig.getAuthStatus());
        assertTrue(screen.get().getFragmentManager()
                .findFragmentByTag(AuthResultSuccessfulFragment.class.getSimpleName()).isVisible());
        assertTrue(server.received.contains((-24316 & 0xFFFF) + "/2203"));
        // The real-name state asked after the pass keeps it.
        idleUntil(() -> Collections.frequency(server.received, (-24316 & 0xFFFF) + "/2213") > asked);
        shadowOf(answers).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RealNameConfig.getAuthStatus());
    }

    /** A wallet record the player may not use leaves the form to type the name and ID in. */
    @Test
    public void anUnusableWalletRecordStillLetsTheNameBeTypedIn() throws Exception {
        server.zhima.refusal = "身份证号与姓名不符";
        init(new LiveSDKInitConfig(), "ticket-7");
        // The login's real-name answer has stored the wallet record before it is replaced.
        idleUntil(() -> events.toString().contains("onLoginCallBack") && !RealNameConfig.getAuthWalletData().isEmpty());
        RealNameConfig.setAuthWalletData("{\"name\":\"李四\",\"num\":\"110105194912310037\",\"usable\":false}");
        UserConfig.setBindPhone("13800000000");
        AppConfig.setSignedForSignAgreement(true);
        ActivityController<ZhimaAuthActivity> screen = Robolectric.buildActivity(ZhimaAuthActivity.class).setup();
        ((TextView) screen.get().findViewById(R.id.et_real_name)).setText("张三");
        ((TextView) screen.get().findViewById(R.id.et_identity_info)).setText("11010519491231002X");
        screen.get().findViewById(R.id.tv_auth_next_step).performClick();
        idleUntil(() -> "身份证号与姓名不符".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("身份证号与姓名不符", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCertifyShowsTheReason() throws Exception {
        server.zhima.refusal = "身份证号与姓名不符";
        ActivityController<ZhimaAuthActivity> screen = fillIn("张三", "11010519491231002X");
        idleUntil(() -> "身份证号与姓名不符".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("身份证号与姓名不符", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        assertEquals("", UserConfig.getZhiMaAuthBizNo());
    }
}
