package com.netease.ccrlsdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.TcpHost;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.server.LbsStandInServer;
import com.netease.cc.server.LiveTcpServer;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;

import meltefen.AppContextHolder;
import meltefen.HttpRequestFactory;
import meltefen.UserInfoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The real-name check through Alipay: name and ID go to the live service's certify, its order
 * opens Alipay, Alipay's return brings the screen back, and the certify result decides the
 * result page; a refused certify shows the service's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv", "com.netease.cc.common.tcp"},
        shadows = {MmkvStore.class, TcpHost.class})
public class ZhimaCertifyTest {
    private LiveTcpServer server;
    private LbsStandInServer lbs;
    private Looper answers;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new LiveTcpServer();
        server.zhima = new LiveTcpServer.Zhima();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.stream.example").addSubjectAlternativeName("mega.stream.example").build();
        HandshakeCertificates trusted = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        lbs = new LbsStandInServer(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext(),
                Arrays.asList("127.0.0.1:" + server.getPort()));
        lbs.start();
        HttpRequestFactory.getInstance().client = new OkHttpClient.Builder()
                .sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build();
        answers = TcpHelper.getInstance().mResponseInvoker.mBackgroundHandlerThread.getLooper();
        shadowOf(answers).pause();
        AppContextHolder.setCurrentActivity(null);
    }

    @After
    public void tearDown() throws Exception {
        server.zhima = null;
        shadowOf(answers).unPause();
        shadowOf(Looper.getMainLooper()).idle();
        CCRecordLiveSDKMgr.getInstance().destroy();
        lbs.stop();
        server.stop();
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else if (!shadowOf(answers).isIdle()) {
                shadowOf(answers).runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
    }

    /** A logged-in player with a bound phone and a signed agreement, on the fill-in step. */
    private ActivityController<ZhimaAuthActivity> fillIn(String name, String id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextWrapper game = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        };
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.gameType = "1001";
        config.ticketType = LiveSDKInitConfig.TICKET_TYPE_UNISDK;
        CCRecordLiveSDKMgr.getInstance().loginToken = "ticket-7";
        UserInfoController.getInstance().userDetail = null;
        CCRecordLiveSDKMgr.getInstance().init(game, config, events::add);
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
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ccrlsdk://zhimaauth/content")));
        idleUntil(() -> RealNameConfig.getAuthStatus() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RealNameConfig.getAuthStatus());
        assertTrue(screen.get().getFragmentManager()
                .findFragmentByTag(AuthResultSuccessfulFragment.class.getSimpleName()).isVisible());
        assertTrue(server.received.contains((-24316 & 0xFFFF) + "/2203"));
        // The real-name state asked after the pass keeps it.
        idleUntil(() -> Collections.frequency(server.received, (-24316 & 0xFFFF) + "/2213") == 2);
        shadowOf(answers).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RealNameConfig.getAuthStatus());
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
