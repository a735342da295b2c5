package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebChromeClient;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.webview.js.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NeteaseOauthLoginFlowTest extends MpayStandInCase {

    private WebViewEx openPage() throws Exception {
        initAndSync(game);
        ActivityLauncher.launch(game, ActivityLauncher.ActivityType.UrsOAuthLoginActivity,
                new AuthCallbackIntent(new BaseIntentParams.AccountParams("g1", "login", new MpayConfig()), null, null, false), null, 25);
        Intent started = shadowOf(game).getNextStartedActivity();
        MpayLoginActionBarActivity screen = Robolectric.buildActivity(MpayLoginActionBarActivity.class, started).setup().get();
        WebViewEx page = screen.findViewById(R.id.netease_mpay__login_web_links_view);
        String url = loadedUrl(page);
        // The URL is the failure message, so a mismatch shows the address that was actually
        // loaded.
        assertTrue(url, url.startsWith(ServerUrls.getServerUrl() + "/web/urs_oauth_login?game_id=g1"));
        return page;
    }

    @Test
    public void theOauthPagesLoginIsTheScreensLoginResult() throws Exception {
        WebViewEx page = openPage();
        MpayLoginActionBarActivity screen = (MpayLoginActionBarActivity) page.getContext();
        String url = shadowOf(page).getLastLoadedUrl();
        WebChromeClient bridge = shadowOf(page).getWebChromeClient();
        // The bridge message names the method, and arg1 is itself a JSON string, which is why its
        // quotes are escaped twice; onJsAlert returns true for a handled call.
        assertTrue(bridge.onJsAlert(page, url, "{\"method\":\"onUserLogin\",\"arg1\":"
                + "\"{\\\"device_id\\\":\\\"d1\\\",\\\"user\\\":{\\\"id\\\":\\\"u1\\\",\\\"token\\\":\\\"t1\\\",\\\"account\\\":\\\"a@example.com\\\"}}\"}",
                jsResult()));

        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        // fromRequestCode turns the screen's result code and intent back into a typed result, here
        // a successful login.
        LoginSuccessResult login = (LoginSuccessResult) ActivityResultHandler.fromRequestCode(shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("u1", login.uid);
        assertEquals("t1", login.token);
        // The login is also stored as an account, not only returned.
        assertEquals("u1", new AccountStore(game, "g1").accounts().findAccount("u1").uid);
    }

    /** A web page's token refresh renews the token of the account current under the page's login key. */
    @Test
    public void aPagesTokenRefreshRenewsTheCurrentAccountsToken() throws Exception {
        // Saved before the page opens and current under the "login" key, so the refresh has an
        // account to renew.
        Account account = new Account();
        account.uid = "u1";
        account.name = "a@example.com";
        account.token = "t1";
        new AccountStore(game, "g1").accounts().save(account, "login", true);
        WebViewEx page = openPage();

        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(),
                "{\"method\":\"onTokenRefresh\",\"arg1\":\"{\\\"token\\\":\\\"t2\\\"}\"}", jsResult()));

        // Read back from the store, which shows the new token was saved.
        assertEquals("t2", new AccountStore(game, "g1").accounts().findAccount("u1").token);
    }
}
