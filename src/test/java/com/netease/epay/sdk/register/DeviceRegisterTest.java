/*
 * Robolectric tests of the "register" route against WalletApiStandIn. The first opens
 * RegisterActivity and waits for success and a device id. It then checks that the crash handler
 * turned on after registration passes a crash on a plain thread to an observer that cares about
 * the register module. The second gets a token and a nonce from an account_bind_urs.htm request,
 * then re-registers without a page: a wrong salt gets 016001 and the nonce gets 000000.
 * StableManager is a singleton, so stopServer exits it as well as stopping the server.
 */
package com.netease.epay.sdk.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.EpayTestSupport;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.stable.CrashObserver;
import com.netease.epay.sdk.stable.StableManager;
import com.netease.epay.server.WalletApiStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Registering the device ("register"), with its page and without (re-registration after a URS bind). */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WalletApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        StableManager.getInstance().exit();
        WalletApiStandIn.stop();
    }

    @Test
    public void registerPageRegistersAndStartsTheCrashGuardTheConfigAsksFor() throws Exception {
        EpayTestSupport.signIn("device-user");
        // a host module that wants to hear of crashes in its code
        List<String> told = new ArrayList<>();
        // The observer is added before routing. careList names the package whose crashes it wants
        // to hear of, and told collects the module lists it is sent.
        StableManager.getInstance().addCrashObserver(new CrashObserver() {
            @Override
            public List<String> careList() {
                return Collections.singletonList("com.netease.epay.sdk.register");
            }

            @Override
            public void notifyCrashEvent(List<String> moduleList) {
                told.addAll(moduleList);
            }
        });
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("register", host, ControllerJsonBuilder.getRegisterJson(true, false), r -> result[0] = r);
        RegisterActivity page = EpayTestSupport.next(host);
        EpayTestSupport.waitFor(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        assertTrue(page.isFinishing());
        // deviceId is a static field in BaseData. It must be non-empty once the route has reported
        // success.
        assertTrue(BaseData.deviceId != null && !BaseData.deviceId.isEmpty());

        // the config sync turned the guard on for Java crashes in the SDK's modules
        // (an earlier test's handler may be the default until then)
        EpayTestSupport.waitFor(() -> String.valueOf(Thread.getDefaultUncaughtExceptionHandler())
                .startsWith(com.netease.epay.brick.rcollect.RuntimeCollectManager.class.getName()));
        // An uncaught exception on a new thread goes to the default handler, which the wait above
        // found to be RuntimeCollectManager's. join makes sure the thread is done before told is
        // read.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash in the register module");
        });
        crashing.start();
        crashing.join();
        // subList(0, 1) compares only the first module reported. It throws
        // IndexOutOfBoundsException if the observer was never called.
        assertEquals(Collections.singletonList("com.netease.epay.sdk.register"), told.subList(0, 1));
    }

    @Test
    public void reRegistrationCarriesTheBindTokenAndSaltedDeviceId() throws Exception {
        EpayTestSupport.signIn("rebind-user");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // the URS bind gives the token and nonce the re-registration must carry
        JSONObject[] bind = new JSONObject[1];
        // This is a direct request to the bind endpoint. onBodyJson parses the body into the
        // JSONObject that success then receives, and a body that is not JSON gives null.
        com.netease.epay.sdk.base.network.HttpClient.startRequest("account_bind_urs.htm",
                new com.netease.epay.sdk.model.JsonBuilder().build(new JSONObject().put("bindAccount", "urs@example.test")),
                false, null, new com.netease.epay.sdk.NetCallback<JSONObject>() {
                    @Override
                    public JSONObject onBodyJson(String body) {
                        try {
                            return new JSONObject(body);
                        } catch (org.json.JSONException e) {
                            return null;
                        }
                    }

                    @Override
                    public void success(FragmentActivity activity, JSONObject answer) {
                        bind[0] = answer;
                    }
                });
        // The token and nonce are read from this answer, so register must not run until the answer
        // has arrived.
        EpayTestSupport.waitFor(() -> bind[0] != null);

        // The same token is sent twice, first with a salt that is not the nonce and then with the
        // nonce. Only the second is accepted, so the salt must equal the nonce from the bind.
        ControllerResult wrong = register(host, bind[0].getString("token"), "not-the-nonce");
        assertEquals("016001", wrong.code);
        ControllerResult right = register(host, bind[0].getString("token"), bind[0].getString("nonce"));
        assertEquals("000000", right.code);
        // The device id must be present after re-registration, and its MD5 digest from DigestUtil
        // is 32 characters long.
        assertTrue(DigestUtil.getMD5(BaseData.deviceId).length() == 32);
    }

    private static ControllerResult register(FragmentActivity host, String token, String salt) throws Exception {
        // The JSON built here for register opens no page. epayToken and reRegisterSalt are added
        // to it, and the wait blocks until the callback has written the one-element array.
        JSONObject json = ControllerJsonBuilder.getRegisterJson(false, true).put("epayToken", token).put("reRegisterSalt", salt);
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("register", host, json, r -> result[0] = r);
        EpayTestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }
}
