/*
 * Drives MpayApi.quickAuthenticateUser and the MpayLoginActivity it starts under Robolectric, and
 * records what the game's AuthenticationCallback receives in a one-slot array that each test then
 * checks. One test stores an account first and picks the Android entry; the other stores none and
 * expects the dialog-finish path.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's quickAuthenticateUser: the stored current account resumes through the session check
 * screen (SessionCheckController), whose platform page offers the entries the channel's details
 * allow; without a stored account the game is told the dialog finished.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAuthTest extends MpayStandInCase {
    /**
     * Single-element array so the anonymous callback can write to it: it holds the User on login
     * success or the marker string on dialog finish, and stays null if neither fires.
     */
    private final Object[] outcome = new Object[1];
    private final AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            outcome[0] = user;
        }

        @Override
        public void onDialogFinish() {
            outcome[0] = "dialog finished";
        }
    };

    /**
     * The API call must come first, because the activity is built from the intent that call
     * started on the game context.
     */
    private MpayLoginActivity quickAuthenticate() {
        new MpayApi(game, "g1", "login").quickAuthenticateUser(callback);
        return Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theStoredAccountResumesOnThePlatformChosen() throws Exception {
        MpayServerStandIn.setChannelFlags(1, true, false);
        initAndSync(game);
        storeDevice(false);
        saveAccount("u1", "u1@example.com", "t1", 1);

        MpayLoginActivity shell = quickAuthenticate();
        // With the channel flags set above, the iOS entry is hidden and only the Android entry is
        // clickable.
        assertEquals(View.GONE, shell.findViewById(R.id.netease_mpay__ios).getVisibility());
        clickNow(shown(shell, R.id.netease_mpay__android));

        User user = (User) outcome[0];
        assertEquals("u1", user.uid);
        assertEquals("t1", user.token);
        assertEquals("d1", user.deviceId);
        // Choosing the Android entry leaves platform 1 on the stored account.
        assertEquals(1, new AccountStore(game, "g1").accounts().findAccount("u1").platform);
        assertTrue(shell.isFinishing());
    }

    @Test
    public void withoutAStoredAccountTheGameHearsTheDialogFinish() throws Exception {
        initAndSync(game);
        MpayLoginActivity shell = quickAuthenticate();
        assertEquals("dialog finished", outcome[0]);
        assertTrue(shell.isFinishing());
        // Besides the callback, the shell reports this result code back to its caller.
        assertEquals(1003, shadowOf(shell).getResultCode());
    }
}
