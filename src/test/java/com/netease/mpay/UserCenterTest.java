package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.server.MpayUserCenterStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.webview.js.WebViewEx;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The user centre as the game opens it (MpayApi.showUserDialog), against the mpay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends MpayStandInCase {
    private final String[] logout = new String[1];
    private final boolean[] restart = new boolean[1];

    private final AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onLogout(String uid, boolean restart) {
            logout[0] = uid;
            UserCenterTest.this.restart[0] = restart;
        }
    };

    /** The game's account uid (login type, token the server gave out) logged in under the game's login key. */
    private void logIn(String uid, int loginType, String token) throws Exception {
        initAndSync(game);
        MpayScanApiStandIn.addUser(uid, uid + "@example.com", loginType, token);
        Account account = new Account();
        account.uid = uid;
        account.name = uid + "@example.com";
        account.loginType = loginType;
        account.token = token;
        account.isLogged = true;
        new AccountStore(game, "g1").accounts().save(account, "login", true);
    }

    /** The game opens the user centre; its shell is returned once the page shows its entries or gives up loading. */
    private MpayUserCenterActivity openUserCenter() throws Exception {
        new MpayApi(game, "g1", "login").showUserDialog(callback);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MpayUserCenterActivity.class.getName(), started.getComponent().getClassName());
        MpayUserCenterActivity shell = Robolectric.buildActivity(MpayUserCenterActivity.class, started).setup().get();
        for (int i = 0; i < 250 && shell.findViewById(R.id.netease_mpay__user_center_loading).getVisibility() == View.VISIBLE; i++) {
            idle();
        }
        return shell;
    }

    /** The next screen a shell started of this type (the shells share their class, so earlier ones are passed over). */
    private static ShadowActivity.IntentForResult started(Activity shell, ActivityLauncher.ActivityType type) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(shell).getNextStartedActivityForResult();
        } while (next != null && BaseIntentParams.getActivityType(next.intent) != type);
        assertNotNull("no " + type, next);
        return next;
    }

    private static String[] titles(ListAdapter entries, GridView grid) {
        String[] titles = new String[entries.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) entries.getView(i, null, grid).findViewById(R.id.netease_mpay__channel_option_title)).getText().toString();
        }
        return titles;
    }

    /**
     * User centre: the logged-in account's name and the server's entries (logout left to the
     * switch button), the mailbox marked new; the mailbox opens, the read message goes back to the
     * mailbox server when it closes, and switch account opens the login page.
     */
    @Test
    public void userCentreShowsTheAccountOpensTheMailboxAndSwitchesAccount() throws Exception {
        logIn("u1", 1, "t1");
        MpayUserCenterActivity shell = openUserCenter();
        assertEquals("u1@example.com", ((TextView) shell.findViewById(R.id.netease_mpay__login_center_username)).getText().toString());
        GridView grid = shell.findViewById(R.id.netease_mpay__entry_selector_options);
        ListAdapter entries = grid.getAdapter();
        assertEquals("Mailbox,Forum,Top up,Bind account,Help", String.join(",", titles(entries, grid)));
        View mail = entries.getView(0, null, grid);
        assertEquals(View.VISIBLE, mail.findViewById(R.id.netease_mpay__login_tool_new).getVisibility());
        assertEquals(View.GONE, entries.getView(1, null, grid).findViewById(R.id.netease_mpay__login_tool_new).getVisibility());

        click(mail);
        ShadowActivity.IntentForResult toMailbox = started(shell, ActivityLauncher.ActivityType.UserMessageCenter2Activity);
        assertEquals(8, toMailbox.requestCode);
        assertFalse("the new mark stays once seen", new AccountStore(game, "g1").getConfigStore().loadToggles("u1").getToggle("mail").active);
        MpayUserCenterActivity mailbox = Robolectric.buildActivity(MpayUserCenterActivity.class, toMailbox.intent).setup().get();
        ListView messages = null;
        for (int i = 0; i < 250 && messages == null; i++) {
            idle();
            messages = mailbox.findViewById(R.id.netease_mpay__login_game_message_list);
        }
        assertNotNull("no mailbox", messages);
        messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);

        // the mailbox closed with back: no result
        shell.onActivityResult(8, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 250 && MpayServerStandIn.lastParams("/api/mailbox/update_messages_status") == null; i++) {
            idle();
        }
        JSONArray read = new JSONArray(MpayServerStandIn.lastParams("/api/mailbox/update_messages_status").get("operations"));
        assertEquals("u1-welcome", read.getJSONObject(0).getString("id"));
        assertEquals(1, read.getJSONObject(0).getInt("type"));

        click(shell.findViewById(R.id.netease_mpay__switch_account));
        assertEquals(0, started(shell, ActivityLauncher.ActivityType.LoginActivity).requestCode);
        assertTrue(shell.isFinishing());
        assertNull(logout[0]);
    }

    /**
     * A mailbox that needs a new login: the user centre asks for it; confirming drops the account
     * and tells the game, which logs in again itself (the game's config keeps the session).
     */
    @Test
    public void loginAgainAfterTheMailboxDropsTheAccountAndTellsTheGame() throws Exception {
        logIn("u2", 1, "t2");
        MpayUserCenterActivity shell = openUserCenter();
        GridView grid = shell.findViewById(R.id.netease_mpay__entry_selector_options);
        click(grid.getAdapter().getView(0, null, grid));
        assertEquals(8, started(shell, ActivityLauncher.ActivityType.UserMessageCenter2Activity).requestCode);

        // the mailbox's answer when its account must log in again
        shell.onActivityResult(8, 1006, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shell.getString(R.string.netease_mpay__err_login_expired_and_login_again),
                ((TextView) dialog.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        click(dialog.findViewById(R.id.netease_mpay__alert_positive));

        assertNull(new AccountStore(game, "g1").accounts().findAccount("u2"));
        assertEquals("u2", logout[0]);
        assertTrue(restart[0]);
        for (ShadowActivity.IntentForResult next; (next = shadowOf(shell).getNextStartedActivityForResult()) != null; ) {
            assertFalse("the SDK opened the login page", BaseIntentParams.getActivityType(next.intent) == ActivityLauncher.ActivityType.LoginActivity);
        }
        assertTrue(shell.isFinishing());
    }

    /**
     * A refused load: with nothing kept the server's reason is shown; with the user centre kept
     * from an earlier load, that one shows. A guest's user centre offers no top-up and warns to bind.
     */
    @Test
    public void refusedLoadShowsTheReasonOrTheKeptUserCentreAndGuestsGetNoTopUp() throws Exception {
        logIn("guest-1", 2, "t3");
        MpayUserCenterStandIn.expire("t3");
        MpayUserCenterActivity shell = openUserCenter();
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
        assertEquals("login of guest-1 expired",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        assertEquals(View.GONE, shell.findViewById(R.id.netease_mpay__user_center_loaded).getVisibility());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.netease_mpay__user_center_guest_warn).getVisibility());

        MpayServerStandIn.stop();
        MpayServerStandIn.start();
        MpayScanApiStandIn.addUser("guest-1", "guest-1@example.com", 2, "t3");
        shell = openUserCenter();
        GridView grid = shell.findViewById(R.id.netease_mpay__entry_selector_options);
        assertEquals("Mailbox,Forum,Bind account,Help", String.join(",", titles(grid.getAdapter(), grid)));

        MpayUserCenterStandIn.expire("t3");
        shell = openUserCenter();
        grid = shell.findViewById(R.id.netease_mpay__entry_selector_options);
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, shell.findViewById(R.id.netease_mpay__user_center_loaded).getVisibility());
        assertEquals("Mailbox,Forum,Bind account,Help", String.join(",", titles(grid.getAdapter(), grid)));
    }

    /** An account whose token the server did not give out: the user centre is refused as an expired login. */
    @Test
    public void tokenTheServerDidNotGiveIsRefused() throws Exception {
        logIn("u4", 1, "t4");
        Account account = new AccountStore(game, "g1").accounts().findAccount("u4");
        account.token = "not-my-token";
        new AccountStore(game, "g1").accounts().save(account, "login", true);
        MpayUserCenterActivity shell = openUserCenter();
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
        assertEquals(shell.getString(R.string.netease_mpay__err_login_expired_and_login_again),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        assertEquals(View.GONE, shell.findViewById(R.id.netease_mpay__user_center_loaded).getVisibility());
    }

    /**
     * The game's extension callback: the help page the user centre opens reports the account
     * deleted (1419), which the game hears with its uid; the user centre's scan entry asks the
     * game to open its scanner.
     */
    @Test
    public void extCallbackHearsTheDeletedAccountAndTheScanEntry() throws Exception {
        logIn("u3", 1, "t3");
        MpayUserCenterStandIn.offerScan();
        final String[] deleted = new String[1];
        final Boolean[] scan = new Boolean[1];
        new MpayApi(game, "g1", "login").setExtCallback(new CommonMpayExtCallback() {
            @Override
            public void onSaveClientLog(String log, String tag, Map<String, String> params) {
            }

            @Override
            public void onOpenQRCodeScanner(String apiInfo, String onQrcodeScanResultListener) {
                scan[0] = true;
            }

            @Override
            public void onDeleteAccountCallback(String accountId, int resultCode) {
                deleted[0] = accountId + " " + resultCode;
            }
        });

        MpayUserCenterActivity shell = openUserCenter();
        GridView grid = shell.findViewById(R.id.netease_mpay__entry_selector_options);
        assertEquals("Mailbox,Forum,Top up,Bind account,Help,Scan", String.join(",", titles(grid.getAdapter(), grid)));
        click(grid.getAdapter().getView(4, null, grid));
        MpayActivity help = Robolectric.buildActivity(MpayActivity.class, started(shell, ActivityLauncher.ActivityType.WebLinksActivity).intent).setup().get();
        WebViewEx web = help.findViewById(R.id.netease_mpay__login_web_links_view);
        String url = loadedUrl(web);
        assertEquals("https://help.example/account?user=u3", url);
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "{\"method\":\"onLogout\",\"arg1\":\"1419\"}", jsResult()));
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "{\"method\":\"closeWindow\"}", jsResult()));
        waitFor(deleted);
        assertEquals("u3 1419", deleted[0]);
        assertTrue(shell.isFinishing());
        assertNull(scan[0]);

        shell = openUserCenter();
        grid = shell.findViewById(R.id.netease_mpay__entry_selector_options);
        click(grid.getAdapter().getView(5, null, grid));
        waitFor(scan);
        assertTrue(shell.isFinishing());
    }
}
