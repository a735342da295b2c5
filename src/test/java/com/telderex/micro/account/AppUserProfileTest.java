/*
 * Walks one profile through creating, switching and deleting sub-accounts. Each step is checked
 * through the active account's id, the app user id and the events an observer records. Observer
 * events are delivered through the main looper, so each step idles it before the events are read.
 */
package com.telderex.micro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telderex.base.YiKeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUserProfileTest {

    /**
     * Returns the first account marked active, or null when none is.
     */
    private static SubAccount active(AppUserProfile profile) {
        for (SubAccount a : profile.getAllAccounts()) {
            if (a.isActive()) {
                return a;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs main-looper work due within 50 ms, which is where the observer notifications are
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void subAccountsAreCreatedSwitchedAndDeletedEachWithItsOwnUserId() {
        Application app = RuntimeEnvironment.getApplication();
        YiKeApp.setContext(app);
        AppUserProfile profile = AppUserProfile.getInstance();
        // Clearing before init keeps accounts from an earlier test out of the count of 1 below.
        profile.clearAccounts();
        profile.init(app);
        List<String> events = new ArrayList<>();
        // Records each event as "type:uuid", with "null" when no bundle is passed.
        profile.addObserver((type, bundle) -> events.add(type + ":" + (bundle == null ? null : bundle.getString("uuid"))));

        assertEquals(1, profile.getAllAccounts().size());
        assertEquals(1, active(profile).getId());
        profile.setUuidFlowId("uuid-1", "flow-1");
        String firstUserId = profile.getAppUserId();
        // A repeated call returns the same id for the same account.
        assertEquals(firstUserId, profile.getAppUserId());

        profile.createNewSubAccount();
        idle();
        assertEquals(2, active(profile).getId());
        // Creating account 2 reports type 1 with uuid-1, the uuid of the account that was active
        // before.
        assertEquals("1:uuid-1", events.get(0));
        profile.setUuidFlowId("uuid-2", "flow-2");
        assertNotEquals(firstUserId, profile.getAppUserId());

        profile.switchActiveAccount(1);
        idle();
        assertEquals(1, active(profile).getId());
        assertEquals(firstUserId, profile.getAppUserId());
        // Switching back reports type 2 with uuid-2, the account being left.
        assertEquals("2:uuid-2", events.get(1));

        profile.deleteAccount("uuid-1");
        idle();
        assertEquals(1, profile.getAllAccounts().size());
        assertTrue(active(profile).getId() == 2);
        // Deleting the active account's uuid reports type 3 and leaves account 2 as the only,
        // active one.
        assertEquals("3:uuid-1", events.get(2));
        assertFalse(profile.getAllAccounts().isEmpty());
    }
}
