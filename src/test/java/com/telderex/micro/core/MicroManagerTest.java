package com.telderex.micro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.event.EventManager;
import com.telderex.micro.interfaces.ProtocolCallback;
import com.telderex.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

// The MSA OAID native library is a host library: instrumenting MicroManager makes its load a no-op here.
@Config(instrumentedPackages = "com.telderex.micro.core")
@RunWith(RobolectricTestRunner.class)
public class MicroManagerTest {

    private static Application startLikeTheGameApplication() {
        // the game's Application, which UFProxyApplication hands over to
        Application app = (Application) RuntimeEnvironment.getApplication().getApplicationContext();
        MicroManager.attach(app);
        MicroManager.init(app);
        return app;
    }

    @Test
    public void initReadsTheMetaDataTheGameDeclares() {
        Application app = startLikeTheGameApplication();
        assertEquals(app, YiKeUtil.sContext);
        assertEquals("dtws-micro", GConfig.getAppId());
        assertEquals("dtws", GConfig.getBizId());
        assertEquals("dtws-micro-access", GConfig.getAccessKey());
        assertEquals("dtws-micro-secret", GConfig.getAccessKeySecret());
        assertEquals("60", GConfig.getGID());
        assertTrue(GConfig.getAppConfigUrl().startsWith("http://127.0.0.1:"));
        assertEquals("landscape", GConfig.getOrientation());
    }

    @Test
    public void anEventRegisteredTwiceIsGoneAfterOneUnregister() {
        Application app = startLikeTheGameApplication();
        List<String> heard = new ArrayList<>();
        EventManager.getInstance().register(EventManager.EVENT_DOWNLOAD_PAUSED, (event, bundle) -> heard.add("first"));
        EventManager.getInstance().register(EventManager.EVENT_DOWNLOAD_PAUSED, (event, bundle) -> heard.add("second"));
        EventManager.getInstance().unRegister(EventManager.EVENT_DOWNLOAD_PAUSED);
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(EventManager.EVENT_DOWNLOAD_PAUSED));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void protocolDialogAcceptIsRememberedAndNotAskedAgain() {
        startLikeTheGameApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        ProtocolCallback callback = new ProtocolCallback() {
            @Override
            public void onClickAccept() {
                answers.add("accept");
            }

            @Override
            public void onClickReject() {
                answers.add("reject");
            }
        };
        MicroManager.checkUserProtocol(activity, true, "about:blank", callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(answers.isEmpty());
        dialog.findViewById(R.id.tv_accept).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[accept]", answers.toString());
        assertTrue(SharedPrefs.getBoolean("yike_user_protocol"));

        MicroManager.checkUserProtocol(activity, true, "about:blank", callback);
        assertEquals("[accept, accept]", answers.toString());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
