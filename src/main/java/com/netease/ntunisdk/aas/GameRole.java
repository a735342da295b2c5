/*
 * Carries one player's identifiers and real-name state. createAASGameRole fills identity from its
 * arguments and copies udid and login channel from the AntiAddiction config as they stand at
 * creation time. Real-name validity combines a one-way verified flag with the last status code.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

public class GameRole {

    public String clientLoginSN;
    public String sdkUid;
    public int aid;
    public String roleId;
    public int hostId;
    public String udid;
    public String loginChannel;
    public String appChannel;
    // default: ad
    public String platform = "ad";
    public String username;
    public boolean isNeedAAS = true;
    private boolean realNameVerified = false;
    int realNameStatus = 0;
    int realNameCode = -1;

    public static GameRole createAASGameRole(String loginSN, int aid, String sdkuid, String roleid, int hostid, String platform, String username) {
        AASConfig config = AntiAddiction.getInstance().getConfig();
        GameRole role = new GameRole();
        role.clientLoginSN = loginSN;
        role.sdkUid = sdkuid;
        role.aid = aid;
        role.roleId = roleid;
        role.hostId = hostid;
        role.udid = config.getUdid();
        role.realNameVerified = false;
        role.loginChannel = config.getLoginChannel();
        // An empty platform keeps the default "ad".
        if (!TextUtils.isEmpty(platform)) {
            role.platform = platform;
        }
        role.username = username;
        role.isNeedAAS = true;
        return role;
    }

    final void setRealNameStatus(int realNameStatus) {
        AasLog.debug("GameRole: setRealNameStatus = " + realNameStatus);
        this.realNameStatus = realNameStatus;
    }

    /**
     * 防沉迷校验是否可以继续游戏
     *
     * @return 已实名，或当前实名状态不为 0 和 3
     */
    final boolean isRealNameValid() {
        // && binds tighter than ||, so this is verified, or status neither 0 nor 3; e.g.
        // unverified with status 3 gives false, and status 1 gives true.
        return realNameVerified || realNameStatus != 0 && realNameStatus != 3;
    }

    final void markRealNameVerified() {
        AasLog.debug("GameRole: setHasRealname = true");
        // The field is private and only ever set to true in this class, so GameRole itself never
        // undoes verification.
        realNameVerified = true;
    }

}
