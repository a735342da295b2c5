package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.widget.webview.js.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The set-related-mobile web page, as an account web page reaches it (its jumpToMobileChangePage
 * call), against the mpay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRelatedMobileTest extends MpayStandInCase {

    private static boolean call(WebViewEx page, String message) {
        return shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(), message, jsResult());
    }

    /**
     * The account page asks for the mobile change page: the set-related-mobile page opens for the
     * logged-in account (its page address carries the stand-in's ticket for it), and the bind
     * status the page reports is kept on the stored account.
     */
    @Test
    public void anAccountPageOpensTheRelatedMobilePageWhichKeepsTheBindStatus() throws Exception {
        MpayConfig config = initAndSync(game);
        storeDevice(true);
        saveAccount("u1", "u1@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "u1@example.com", 1, "t1");
        ActivityLauncher.launch(game, ActivityLauncher.ActivityType.WebLinksActivity,
                new WebLinkIntent(new BaseIntentParams.AccountParams("g1", "login", config), LoginRequestTask.LoginType.ONLINE_ACCOUNT_INDEX));
        MpayActivity accountPage = Robolectric.buildActivity(MpayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebViewEx page = accountPage.findViewById(R.id.netease_mpay__login_web_links_view);
        loadedUrl(page);

        assertTrue(call(page, "{\"method\":\"jumpToMobileChangePage\"}"));
        Intent started = nextStarted(accountPage);
        assertEquals(ActivityLauncher.ActivityType.SetRelatedMobileActivity, BaseIntentParams.getActivityType(started));
        MpayLoginActivity mobilePage = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
        WebViewEx mobileWeb = mobilePage.findViewById(R.id.netease_mpay__login_web_links_view);
        String url = loadedUrl(mobileWeb);
        assertTrue(url, url.startsWith(ServerUrls.getServerUrl() + "/web/set_related_mobile?game_id=g1"));
        assertTrue(url, url.contains("user_id=u1") && url.contains("ticket=ticket-u1"));

        assertTrue(call(mobileWeb, "{\"method\":\"onVerifyRelatedMobile\",\"arg1\":\"{\\\"mobile_bind_status\\\":1}\"}"));
        Account stored = new AccountStore(game, "g1").accounts().findAccount("u1");
        assertEquals(1, stored.mobileBindStatus);
    }
}
