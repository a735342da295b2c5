package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.widget.EventTracker;
import com.netease.mobile.link.widget.SoundPlayer;
import com.netease.mobile.link.widget.ThreadPools;

/**
 * The game's entry to the phone-link screens: set the hosts, one-pass and skin first, create one
 * per game (app id and channels), then linkMobile for each request.
 */
public final class MobileLink {
    private static String skin;
    private static String httpDnsEntryHost;

    private final Activity activity;

    public MobileLink(Activity activity, String appId, String appChannel, String loginChannel) {
        this.activity = activity;
        LinkSession session = LinkSession.getInstance();
        session.context = activity.getApplicationContext();
        session.appId = appId;
        session.appChannel = appChannel;
        session.loginChannel = loginChannel;
        MobileLinkConfig.appKey = appId;
        EventTracker tracker = EventTracker.getInstance();
        tracker.appId = appId;
        tracker.channel = appChannel;
        SoundPlayer.getInstance().init(activity);
        if (!TextUtils.isEmpty(httpDnsEntryHost)) {
            HttpDnsService.getInstance().init(activity,
                    new DnsOptions.Builder().setDefaultServer(httpDnsEntryHost).build());
        }
        if (!TextUtils.isEmpty(skin)) {
            SkinManager manager = SkinManager.init(activity);
            ThreadPools.getInstance().executor.execute(
                    new SkinManager.FontLoadTask(activity, skin, new SkinManager.PackageStoringListener(manager)));
        }
    }

    /** One-pass (carrier number) login for the business id; without it SMS is the only way. */
    public static void enableOnePass(String businessId) {
        LinkSession.getInstance().businessId = businessId;
    }

    /** The skin package (an asset name or a file path) the screens take their look from. */
    public static void setSkin(String skinType) {
        skin = skinType;
        MobileLinkConfig.channel = skinType;
    }

    public static void setMobileLinkHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            MobileLinkConfig.host = host;
        }
    }

    /**
     * The HttpDNS entry host starts HttpDNS when the link SDK is created. The analysis hosts and
     * the anycast address and name are the tracker's upload settings, which its agent here (events
     * kept in the app) does not use.
     */
    public static void setMCountHost(String analysisHost, String trackHost, String dnsEntryHost,
            String anycastIp, String anycastHostName) {
        httpDnsEntryHost = dnsEntryHost;
    }

    public void setDebug(boolean debug) {
        Logger2.debug = debug;
    }

    /**
     * Opens the screens for the scene (an ActionType2 value) on the account; the callback hears
     * how they end.
     */
    public void linkMobile(int scene, String uid, String loginToken, String roleId, String hostId,
            String forceUpdateTicket, final Callback callback) {
        final LinkAccount account = new LinkAccount();
        account.uid = uid;
        account.token = loginToken;
        account.roleId = roleId;
        account.hostId = hostId;
        account.updateTicket = forceUpdateTicket;
        LinkSession session = LinkSession.getInstance();
        session.account = account;
        session.setLogout(false);
        session.setReturnSuccess(true);
        EventTracker.getInstance().setUserId(uid);
        MobileLinkActivity.open(activity, scene, new LinkCallback() {
            @Override
            public void onSuccess(String token) {
                callback.onFinish(Callback.CODE_SUCCESS, 1);
            }

            @Override
            public void onFailure(int code) {
                callback.onFinish(code, bindStatus());
            }

            @Override
            public void onLogout() {
                callback.onFinish(Callback.CODE_LOGOUT, 0);
            }

            @Override
            public void onCancel() {
                callback.onFinish(Callback.CODE_CANCEL, bindStatus());
            }

            private int bindStatus() {
                LinkAccount current = LinkSession.getInstance().account;
                return current != null && !TextUtils.isEmpty(current.linkMobile) ? 1 : 0;
            }
        });
    }
}
