package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.mpay.server.MpayRealnameApiStandIn;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The native real-name dialog as the game opens it (MpayApi.showRealnameDialog) for the logged-in
 * account, against the mpay server stand-in (a device the server registered).
 */
@RunWith(RobolectricTestRunner.class)
public class SetRealnameNativeActivityTest extends MpayStandInCase {
    private final List<Integer> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowToast.reset();
        // the dialog's entry syncs the config itself
        new MpayApi(game, "g1", "login").init(new MpayConfig(MpayServerStandIn.URL));
        storeDevice(true);
        saveAccount("u1", "player@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "player@example.com", 1, "t1");
    }

    private MpayLoginActivity openDialog() throws InterruptedException {
        new MpayApi(game, "g1", "login").showRealnameDialog(false, null, new SetRealnameCallback() {
            @Override
            public void onFinish(int status) {
                finished.add(status);
            }
        });
        Intent started = nextStarted(game);
        assertNotNull("no dialog in time", started);
        return Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
    }

    private static void submit(View form, String name, String id) throws Exception {
        ((EditText) form.findViewById(R.id.netease_mpay__realname_name)).setText(name);
        ((EditText) form.findViewById(R.id.netease_mpay__realname_id)).setText(id);
        click(form.findViewById(R.id.netease_mpay__realname_positive));
    }

    /** Native real name: the typed name and ID number are verified, confirmed, and the game hears the account is set. */
    @Test
    public void typedNameAndIdAreVerifiedConfirmedAndReachTheGame() throws Exception {
        MpayLoginActivity screen = openDialog();
        View form = screen.findViewById(R.id.netease_mpay__realname_verify);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("set your real name", ((TextView) form.findViewById(R.id.netease_mpay__realname_msg)).getText().toString());
        submit(form, "Zhang San", "110105199003071239");

        View confirm = shown(screen, R.id.netease_mpay__realname_update);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(View.GONE, form.getVisibility());
        assertEquals("姓名：Zhang San", ((TextView) confirm.findViewById(R.id.netease_mpay__realname_update_name)).getText().toString());
        assertEquals("证件号：110105199003071239", ((TextView) confirm.findViewById(R.id.netease_mpay__realname_update_id)).getText().toString());
        assertEquals("t1", MpayServerStandIn.lastParams("/api/users/realname/verify").get("token"));
        assertEquals("86", MpayServerStandIn.lastParams("/api/users/realname/verify").get("id_region"));
        assertTrue(finished.isEmpty());

        click(confirm.findViewById(R.id.netease_mpay__realname_positive));
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, finished.size());
        assertEquals(MpayApi.RealnameStatus.ALREADY_SET, (int) finished.get(0));
        assertEquals("Zhang San", MpayRealnameApiStandIn.confirmedName("u1"));
        assertTrue(new AccountStore(game, "g1").accounts().findByName("login").realnameSet);
        assertTrue(screen.isFinishing());
    }

    /** An ID the server confirms only after a face check: the dialog asks, and its OK starts the face check with the server's token for the typed identity. */
    @Test
    public void confirmingAnIdThatNeedsAFaceStartsTheFaceCheck() throws Exception {
        MpayRealnameApiStandIn.requireFace("110105199003071239");
        MpayLoginActivity screen = openDialog();
        submit(screen.findViewById(R.id.netease_mpay__realname_verify), "Zhang San", "110105199003071239");
        View confirm = shown(screen, R.id.netease_mpay__realname_update);
        click(confirm.findViewById(R.id.netease_mpay__realname_positive));
        Dialog ask = alertDialog();
        assertNotNull("no face dialog in time", ask);
        assertEquals(PluginHelper.getString(screen, R.string.netease_mpay__realname_need_face_title),
                ((TextView) ask.findViewById(R.id.netease_mpay__alert_title)).getText().toString());
        click(ask.findViewById(R.id.netease_mpay__alert_positive));

        Intent face = nextStarted(screen);
        assertNotNull("face check not started", face);
        assertEquals(SDKEntryActivity.class.getName(), face.getComponent().getClassName());
        String[] issued = MpayRealnameApiStandIn.faceToken("u1");
        assertEquals(Arrays.asList("on_register", "Zhang San", "86", "110105199003071239"), Arrays.asList(issued).subList(1, 5));
        assertEquals(issued[0], GLFaceDetectProfile.getToken());
        assertNull(MpayRealnameApiStandIn.confirmedName("u1"));
        assertTrue(finished.isEmpty());
    }

    /** A face check ending in a failure type the server's 1430 answer lists: its token goes back and the ID is confirmed. */
    @Test
    public void aFaceFailureTheServerListsStillConfirmsTheId() throws Exception {
        MpayRealnameApiStandIn.requireFace("110105199003071239");
        MpayRealnameApiStandIn.acceptFaceFailType(1402);
        MpayLoginActivity screen = openDialog();
        submit(screen.findViewById(R.id.netease_mpay__realname_verify), "Zhang San", "110105199003071239");
        click(shown(screen, R.id.netease_mpay__realname_update).findViewById(R.id.netease_mpay__realname_positive));
        click(alertDialog().findViewById(R.id.netease_mpay__alert_positive));
        // the user leaves the face check (1402)
        Robolectric.buildActivity(SDKEntryActivity.class, nextStarted(screen)).setup().get().onBackPressed();

        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(MpayApi.RealnameStatus.ALREADY_SET), finished);
        assertEquals(MpayRealnameApiStandIn.faceToken("u1")[0], MpayServerStandIn.lastParams("/api/users/realname/update_by_token").get("face_token"));
        assertEquals("Zhang San", MpayRealnameApiStandIn.confirmedName("u1"));
    }

    /** Alipay's shortcut, offered when the server's config switches realname_extras on: Alipay's auth code verifies the account, and the game hears it is set. */
    @Test
    public void alipayAuthorizationVerifiesTheAccountAndReachesTheGame() throws Exception {
        MpayServerStandIn.setRealnameOptions(false, true);
        Bundle meta = new Bundle();
        meta.putString("MPAY_SDK_20001", "alipay-app-1");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        PackageInfo alipayApp = new PackageInfo();
        alipayApp.packageName = "com.eg.android.AlipayGphone";
        shadowOf(game.getPackageManager()).installPackage(alipayApp);
        MpayLoginActivity screen = openDialog();
        View entry = screen.findViewById(R.id.netease_mpay__alipay_one_pass);
        assertEquals(View.VISIBLE, entry.getVisibility());
        click(entry);

        Intent auth = nextStarted(screen);
        assertNotNull("Alipay auth not started", auth);
        OpenAuthTask.setNextResult(9000, MpayRealnameApiStandIn.issueAlipayAuthCode("alipay-app-1", "Li Si", "110105199003071239"));
        Robolectric.buildActivity(MpayLoginActivity.class, auth).setup();
        View confirm = shown(screen, R.id.netease_mpay__realname_update);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals("t1", MpayServerStandIn.lastParams("/api/users/realname/verify_by_alipay").get("token"));
        assertNull(MpayRealnameApiStandIn.confirmedName("u1"));

        click(confirm.findViewById(R.id.netease_mpay__realname_positive));
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            idle();
        }
        assertEquals(Arrays.asList(MpayApi.RealnameStatus.ALREADY_SET), finished);
        assertEquals("Li Si", MpayRealnameApiStandIn.confirmedName("u1"));
        assertTrue(new AccountStore(game, "g1").accounts().findByName("login").realnameSet);
    }

    /** Nobody logged in: after the sync the game hears FAILED and no dialog opens (its confirm had no account to send). */
    @Test
    public void withNobodyLoggedInTheGameHearsFailed() throws Exception {
        new AccountStore(game, "g1").accounts().remove("player@example.com", null);
        new MpayApi(game, "g1", "login").showRealnameDialog(false, null, new SetRealnameCallback() {
            @Override
            public void onFinish(int status) {
                finished.add(status);
            }
        });
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            idle();
        }
        assertEquals(Arrays.asList(MpayApi.RealnameStatus.FAILED), finished);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** A refused ID number: the server's reason is shown, the form stays and the game hears nothing yet. */
    @Test
    public void refusedIdShowsTheServersReason() throws Exception {
        MpayLoginActivity screen = openDialog();
        View form = screen.findViewById(R.id.netease_mpay__realname_verify);
        submit(form, "Zhang San", "110105199003071230");

        assertEquals("the ID number is not valid", nextAlert());
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__realname_update).getVisibility());
        assertNull(MpayRealnameApiStandIn.confirmedName("u1"));
        assertTrue(finished.isEmpty());
    }

    /** An account whose token the server did not give out: the real name is refused as an expired login and nothing is verified. */
    @Test
    public void tokenTheServerDidNotGiveIsRefused() throws Exception {
        saveAccount("u1", "player@example.com", "not-my-token", 1);
        MpayLoginActivity screen = openDialog();
        submit(screen.findViewById(R.id.netease_mpay__realname_verify), "Zhang San", "110105199003071239");

        assertEquals("login expired", nextAlert());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__realname_update).getVisibility());
        assertTrue(finished.isEmpty());
    }

    /** The account was logged out before the dialog came up: submitting ends the dialog and the game hears FAILED. */
    @Test
    public void submittingWithTheAccountGoneEndsWithFailed() throws Exception {
        new MpayApi(game, "g1", "login").showRealnameDialog(false, null, finished::add);
        Intent started = nextStarted(game);
        new AccountStore(game, "g1").accounts().remove("player@example.com", null);
        MpayLoginActivity screen = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
        submit(screen.findViewById(R.id.netease_mpay__realname_verify), "Zhang San", "110105199003071239");

        assertEquals(Arrays.asList(MpayApi.RealnameStatus.FAILED), finished);
        assertTrue(screen.isFinishing());
    }
}
