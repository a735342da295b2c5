package com.netease.ccrlsdk;

import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;

/**
 * What the host game hands to CCRecordLiveSDKMgr.init: the game, the live type, the account
 * ticket and the deep link that brings the player back from other apps.
 */
public class LiveSDKInitConfig {

    /** No ticket: the player logs in to CC with the phone/URS screens. */
    public static final int TICKET_TYPE_NONE = 0;

    /** The game's unisdk login ticket, used for a direct token login. */
    public static final int TICKET_TYPE_UNISDK = 1;

    public int liveType = SdkConstants.LIVE_TYPE_VIDEO;

    public String gameType;

    public String gameName;

    public String mainTag;

    public String subTag;

    public String coverUrl;

    public String gameUid;

    public String extra;

    public String urs;

    public int ticketType = TICKET_TYPE_NONE;

    public String intentSchemePrefix = "ccrlsdk://";

    public String intentSchemePostfix = "zhimaauth/content";
}
