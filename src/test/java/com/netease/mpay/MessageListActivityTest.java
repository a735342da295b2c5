package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackIntent;
import com.netease.mpay.server.MpayServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest extends MpayStandInCase {

    /** A mailbox the server refuses (the account has no token) shows the empty mailbox, not a list. */
    @Test
    public void refusedMailboxShowsTheEmptyMailbox() throws Exception {
        MpayConfig config = initAndSync(game);
        // The third argument is the token; it is null here, against "t7" in the other test.
        saveAccount("u8", "other@example.com", null, 0);

        ActivityLauncher.launch(game, ActivityLauncher.ActivityType.UserMessageCenter2Activity,
                new CallbackIntent(new BaseIntentParams.AccountParams("g1", "login", config), null));
        // Robolectric only records the intent the launcher starts, so the shell is built from that
        // intent by hand.
        MpayUserCenterActivity shell = Robolectric.buildActivity(MpayUserCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

        TextView tips = null;
        // The mailbox loads asynchronously, so this idles up to 250 rounds; if the view never
        // appears, tips stays null and the assertion below fails with its message.
        for (int i = 0; i < 250 && tips == null; i++) {
            idle();
            tips = shell.findViewById(R.id.netease_mpay__return_tips);
        }
        assertTrue("no empty mailbox", tips != null);
        // A missing list view shows the refusal took the empty-mailbox branch rather than
        // rendering an empty list.
        assertNull(shell.findViewById(R.id.netease_mpay__login_game_message_list));
        assertTrue(MpayServerStandIn.requests().contains("GET /api/mailbox/messages"));
    }

    /** User centre mailbox: the logged-in account's messages come from the mailbox server the common config names. */
    @Test
    public void mailboxShowsTheLoggedInAccountsMessages() throws Exception {
        MpayConfig config = initAndSync(game);
        saveAccount("u7", "someone@example.com", "t7", 0);

        ActivityLauncher.launch(game, ActivityLauncher.ActivityType.UserMessageCenter2Activity,
                new CallbackIntent(new BaseIntentParams.AccountParams("g1", "login", config), null));
        Intent started = shadowOf(game).getNextStartedActivity();
        // Confirms that the message centre type routes to MpayUserCenterActivity before building
        // it.
        assertEquals(MpayUserCenterActivity.class.getName(), started.getComponent().getClassName());
        MpayUserCenterActivity shell = Robolectric.buildActivity(MpayUserCenterActivity.class, started).setup().get();

        ListView list = null;
        for (int i = 0; i < 250 && list == null; i++) {
            idle();
            list = shell.findViewById(R.id.netease_mpay__login_game_message_list);
        }
        assertTrue("no message list", list != null);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, whose title and new marker are
        // read below.
        View row = list.getAdapter().getView(0, null, list);
        // The title carries the uid saved above, tying the message to that account.
        assertEquals("welcome u7", ((TextView) row.findViewById(R.id.netease_mpay__login_message_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.netease_mpay__login_tool_new).getVisibility());
        assertTrue(MpayServerStandIn.requests().contains("GET /api/mailbox/messages"));
    }
}
