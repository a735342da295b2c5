/*
 * Starts a face check the way a web page does, through Hybrid.handle with the "verify" action and
 * verifyMode humanFace, and follows it through FaceH5TransparentActivity. facePage grants the
 * camera permission in Robolectric, accepts the in-app camera agreement dialog and returns the
 * activity the transparent one opens next. The tests then leave that page and read the FinanceRep
 * passed to the callback. The refusal test leaves the permission ungranted and instead answers the
 * system request with a denial by calling onRequestPermissionsResult directly.
 */
package com.netease.epay.sdk.face_base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.face_base.ui.FaceH5TransparentActivity;
import com.netease.epay.server.WalletApiStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A wallet page asks for a face check; without the native face module the H5 face check runs it. */
@RunWith(RobolectricTestRunner.class)
public class FaceH5Test {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        WalletApiStandIn.stop();
    }

    /** The agreement dialog's accepting button, once the dialog shows. */
    private static View agreeButton(FragmentActivity page, String text) {
        // Searches each fragment's view for a view with the given text. It returns null until a
        // dialog with that text is shown, so callers use it as a poll condition.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && EpayTestSupport.findByText(f.getView(), text) != null) {
                return EpayTestSupport.findByText(f.getView(), text);
            }
        }
        return null;
    }

    /** A wallet page in host asks for the user's face check, agreed to: the vendor's face page it opens. */
    private static Activity facePage(FragmentActivity host, String user, FinanceRep[] answer) throws Exception {
        EpayTestSupport.signIn(user);
        // Granted here, unlike in the refusal test, which leaves the camera ungranted so that
        // agreeing leads to a system request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Hybrid.handle(new WebView(host), host, "verify", "{\"verifyMode\":\"humanFace\",\"uuid\":\"page-3\"}", rep -> answer[0] = rep);

        FaceH5TransparentActivity face = EpayTestSupport.next(host);
        // The button text is read from the string resource, so the lookup follows the resource
        // rather than a fixed string.
        String agree = face.getString(R.string.epaysdk_permission_open_camera_right_button);
        EpayTestSupport.waitFor(() -> agreeButton(face, agree) != null);
        agreeButton(face, agree).performClick();
        // This is the page after the transparent activity. Its intent carries the url the first
        // test reads the orderNo from.
        return EpayTestSupport.waitForNext(face);
    }

    /** The face page sent the user's face; leaving it asks the server how the check went, which passed. */
    @Test
    public void faceThePageSentPassesTheCheckOfItsOrder() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Activity page = facePage(host, "face-h5", answer);
        // The order number comes from the orderNo query parameter of the url extra. It must be the
        // one the server is told about, so that the passed check belongs to this order.
        String orderNo = android.net.Uri.parse(page.getIntent().getStringExtra("url")).getQueryParameter("orderNo");
        // Records a face as sent for this user and order before the page is left.
        WalletApiStandIn.sendFace("face-h5", orderNo);
        page.onBackPressed();
        // The outcome is awaited only after the next activity over host has been taken.
        EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> answer[0] != null);
        assertEquals("0", answer[0].code);
        // The verifyId in the answer equals the orderNo from the page url, which ties the answer
        // to this check.
        assertEquals(orderNo, answer[0].result.optString("verifyId"));
    }

    /** Backing out of the face page before it sent a face fails the check. */
    @Test
    public void faceCheckBackedOutOfFails() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        facePage(host, "face-h5-leaver", answer).onBackPressed();
        EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> answer[0] != null);
        // With no sendFace call, the code inside result, not the top-level code, is FC0103.
        assertEquals("FC0103", answer[0].result.optString("code"));
    }

    @Test
    public void refusedCameraEndsTheCheckWithItsCode() throws Exception {
        EpayTestSupport.signIn("face-no-camera");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FinanceRep[] answer = new FinanceRep[1];
        Hybrid.handle(new WebView(host), host, "verify", "{\"verifyMode\":\"humanFace\",\"uuid\":\"page-4\"}", rep -> answer[0] = rep);

        FaceH5TransparentActivity face = EpayTestSupport.next(host);
        String ask = face.getString(R.string.epaysdk_permission_open_camera_right_button);
        EpayTestSupport.waitFor(() -> agreeButton(face, ask) != null);
        agreeButton(face, ask).performClick();
        // the system's dialog, answered "deny"
        assertEquals(Manifest.permission.CAMERA, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
        // Uses the request code Robolectric recorded, which is the one the activity asked with, so
        // the activity can match the answer to its own request.
        face.onRequestPermissionsResult(shadowOf(face).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        EpayTestSupport.waitFor(() -> answer[0] != null);
        // A denial gives top-level code 7 and inner code FC0102, which differs from the FC0103 of
        // backing out.
        assertEquals("7", answer[0].code);
        assertEquals("FC0102", answer[0].result.optString("code"));
    }
}
