package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.standin.LinkStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class MobileLinkTest {
    private LinkStandInServer server;
    private Activity game;
    private final int[] finish = {-1, -1};

    @Before
    public void setUp() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("mobile-link.example").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        server = new LinkStandInServer(serverCerts.sslContext());
        server.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MobileLink.setMobileLinkHost("mobile-link.example");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(String appId, int scene, String uid) {
        MobileLink link = new MobileLink(game, appId, "app_channel", "login_channel");
        link.linkMobile(scene, uid, "{\"sdk\":1}", "role1", "0", "", new Callback() {
            @Override
            public void onFinish(int code, int bindStatus) {
                finish[0] = code;
                finish[1] = bindStatus;
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MobileLinkActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The shown view with the id (earlier pages stay in the layout, hidden). */
    private static View view(Activity activity, int id) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v.getId() == id && v.isShown()) {
                return v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    private static boolean shown(Activity activity, int id) {
        return view(activity, id) != null;
    }

    @Test
    public void linksATypedPhoneWithItsSmsCode() {
        final Activity screen = open("g1", ActionType2.Link.value, "u1");
        waitFor(() -> shown(screen, R.id.ll_mobile_link__sms_box));
        ((EditText) view(screen, R.id.mobile_link__phone)).setText("13812345678");
        view(screen, R.id.mobile_link__get_sms).performClick();
        waitFor(() -> server.smsCode("13812345678") != null);
        ((EditText) view(screen, R.id.mobile_link__sms)).setText(server.smsCode("13812345678"));
        view(screen, R.id.btn_mobile_link__link_phone).performClick();
        waitFor(() -> shown(screen, R.id.tv_mobile_link__current_phone));
        assertEquals("13812345678", ((TextView) view(screen, R.id.tv_mobile_link__current_phone)).getText().toString());
        assertEquals("13812345678", server.account("u1").mobile);

        view(screen, R.id.btn_mobile_link__confirm).performClick();
        assertEquals(Callback.CODE_SUCCESS, finish[0]);
        assertEquals(1, finish[1]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUpdateThatLinksAPhoneLeavesALaterLinkItsOwnCode() {
        final Activity update = open("g1", ActionType2.Update.value, "u6");
        waitFor(() -> shown(update, R.id.ll_mobile_link__sms_box));
        final Activity link = open("g1", ActionType2.Link.value, "u7");
        waitFor(() -> shown(link, R.id.ll_mobile_link__sms_box));
        assertEquals("link", ActionType2.Link.code);
    }

    @Test
    public void aWrongSmsCodeLinksNothing() {
        final Activity screen = open("g1", ActionType2.Link.value, "u2");
        waitFor(() -> shown(screen, R.id.ll_mobile_link__sms_box));
        ((EditText) view(screen, R.id.mobile_link__phone)).setText("13900000000");
        view(screen, R.id.mobile_link__get_sms).performClick();
        waitFor(() -> server.smsCode("13900000000") != null);
        String wrong = server.smsCode("13900000000").equals("000000") ? "111111" : "000000";
        ((EditText) view(screen, R.id.mobile_link__sms)).setText(wrong);
        view(screen, R.id.btn_mobile_link__link_phone).performClick();
        waitFor(() -> shown(screen, R.id.mobile_link__toast_text));
        assertEquals("Wrong SMS code", ((TextView) view(screen, R.id.mobile_link__toast_text)).getText().toString());
        assertEquals("", server.account("u2").mobile);

        view(screen, R.id.iv_mobile_link__close).performClick();
        assertEquals(Callback.CODE_CANCEL, finish[0]);
        assertEquals(0, finish[1]);
    }

    @Test
    public void aGameTheServiceRefusesSeesTheWarningThenCode106() {
        final Activity screen = open("", ActionType2.Link.value, "u3");
        waitFor(() -> shown(screen, R.id.tv_mobile_link__msg));
        assertEquals("This game has no phone linking",
                ((TextView) view(screen, R.id.tv_mobile_link__msg)).getText().toString());
        view(screen, R.id.btn_mobile_link__confirm).performClick();
        assertEquals(106, finish[0]);
    }

    @Test
    public void theStatusOfALinkedAccountShowsItsPhoneMaskedAndEndsLinked() {
        server.account("u4").mobile = "13700000000";
        final Activity screen = open("g1", ActionType2.Status.value, "u4");
        waitFor(() -> shown(screen, R.id.tv_mobile_link__current_phone));
        assertEquals("137****0000", ((TextView) view(screen, R.id.tv_mobile_link__current_phone)).getText().toString());
        view(screen, R.id.btn_mobile_link__confirm).performClick();
        assertEquals(Callback.CODE_SUCCESS, finish[0]);
        assertEquals(1, finish[1]);
    }

    @Test
    public void changingThePhoneVerifiesTheCurrentOneThenLinksTheNewOne() {
        server.account("u5").mobile = "13600000000";
        final Activity screen = open("g1", ActionType2.Update.value, "u5");
        waitFor(() -> shown(screen, R.id.ll_mobile_link__sms_box));
        view(screen, R.id.mobile_link__get_sms).performClick();
        waitFor(() -> server.smsCode("13600000000") != null);
        ((EditText) view(screen, R.id.mobile_link__sms)).setText(server.smsCode("13600000000"));
        view(screen, R.id.btn_mobile_link__confirm).performClick();

        waitFor(() -> shown(screen, R.id.btn_mobile_link__link_phone));
        ((EditText) view(screen, R.id.mobile_link__phone)).setText("13911112222");
        view(screen, R.id.mobile_link__get_sms).performClick();
        waitFor(() -> server.smsCode("13911112222") != null);
        ((EditText) view(screen, R.id.mobile_link__sms)).setText(server.smsCode("13911112222"));
        view(screen, R.id.btn_mobile_link__link_phone).performClick();
        waitFor(() -> "13911112222".equals(server.account("u5").mobile));
        assertEquals("13600000000", server.account("u5").history);
    }

    @Test
    public void theHttpDnsEntryHostStartsHttpDnsWithTheLinkSdk() {
        com.netease.httpdns.HttpDnsService dns = com.netease.httpdns.HttpDnsService.getInstance();
        MobileLink.setMCountHost("analysis.example", "analysis.example", "httpdns.service.example", "", "");
        try {
            new MobileLink(game, "g1", "app_channel", "login_channel");
            assertTrue(dns.isSDKStart());
        } finally {
            MobileLink.setMCountHost(null, null, null, null, null);
            dns.uninit();
        }
    }
}
