/*
 * Describes one anti-addiction event together with the account and role identifiers it concerns.
 * Events are built from another event, from a GameRole or from raw identifiers, each stamped with
 * a key from the elapsed-realtime clock, and can round-trip through JSON via toJson and fromJson.
 * generateAASRequest turns an event into a request chosen by its type, reading the host and game
 * id from the AntiAddiction config and handing unlisted types to the config's channel stub. update
 * copies a role-enter serial from a timing result into matching events.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import com.netease.ntunisdk.aas.request.AasConfigRequest;
import com.netease.ntunisdk.aas.request.AasRequest;
import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.ClientQueryRequest;
import com.netease.ntunisdk.aas.request.RealnameCheckRequest;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {
    /**
     * Quit reason codes stored in quitReason; the field defaults to QUIT_OTHERS (-1).
     */
    public static final int QUIT_LAST = 1;
    public static final int QUIT_NO_TIME_LEFT = 2;
    public static final int QUIT_CURFEW = 3;
    public static final int QUIT_GUEST_BIND = 4;
    public static final int QUIT_SWITCH_ACCOUNT = 5;
    public static final int QUIT_ROLE_QUIT = 6;
    public static final int QUIT_FOREGROUND = 7;
    public static final int QUIT_REALNAME = 8;
    public static final int QUIT_OTHERS = -1;
    public static final int TIMEING_REASON = 1;
    public GameEventType type;
    public String loginChannel;
    public String loginSN;
    public String roleEnterSN;
    public String udid;
    public int aid;
    public String sdkUid;
    public int hostId;
    public String roleId;
    public long onlineTime = 0;
    public int quitReason = -1;
    public long timeStamp;
    public String platform = "ad";
    public String sdkVersion;
    public String appChannel;
    public boolean fromHistory = false;
    public String username;
    private String key;

    private GameEvent() {
    }

    public GameEvent(GameEventType type, GameEvent other) {
        // Carries identifiers, online time and timestamp from other, but not quitReason,
        // appChannel, sdkVersion or fromHistory, and takes a fresh key, unlike copy().
        this.type = type;
        this.loginChannel = other.loginChannel;
        this.loginSN = other.loginSN;
        this.udid = other.udid;
        this.aid = other.aid;
        this.sdkUid = other.sdkUid;
        this.hostId = other.hostId;
        this.roleId = other.roleId;
        this.onlineTime = other.onlineTime;
        this.roleEnterSN = other.roleEnterSN;
        this.timeStamp = other.timeStamp;
        this.platform = other.platform;
        this.username = other.username;
        // Key is the milliseconds since boot at construction, as a string.
        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    public GameEvent(GameEventType type, GameRole role) {
        this.type = type;
        // A null role leaves every identifier unset, with platform still "ad".
        if (role != null) {
            this.loginChannel = role.loginChannel;
            this.loginSN = role.clientLoginSN;
            this.udid = role.udid;
            this.aid = role.aid;
            this.sdkUid = role.sdkUid;
            this.hostId = role.hostId;
            this.roleId = role.roleId;
            this.platform = role.platform;
            this.username = role.username;
        }
        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    public GameEvent(GameEventType type, String udid, String sdkUid, String loginChannel, String loginSN, String platform, String username) {
        this.type = type;
        this.udid = udid;
        this.sdkUid = sdkUid;
        this.loginChannel = loginChannel;
        this.loginSN = loginSN;
        this.platform = platform;
        this.username = username;
        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    public static GameEvent fromJson(String json) {
        // If the text is not valid JSON, the exception is logged and a blank event comes back with
        // a null type, platform "ad" and quitReason -1. Absent fields take the opt defaults, so a
        // missing quit_reason reads as 0 rather than -1.
        GameEvent gameEvent = new GameEvent();
        try {
            JSONObject jsonObject = new JSONObject(json);
            gameEvent.loginChannel = jsonObject.optString("login_channel");
            gameEvent.loginSN = jsonObject.optString("client_login_sn");
            gameEvent.roleEnterSN = jsonObject.optString("role_enter_sn");
            gameEvent.udid = jsonObject.optString("udid");
            gameEvent.aid = jsonObject.optInt("aid");
            gameEvent.sdkUid = jsonObject.optString("sdkuid");
            gameEvent.hostId = jsonObject.optInt("hostid");
            gameEvent.roleId = jsonObject.optString("roleid");
            gameEvent.onlineTime = jsonObject.optLong("online_time");
            gameEvent.quitReason = jsonObject.optInt("quit_reason");
            gameEvent.platform = jsonObject.optString("platform", "ad");
            gameEvent.username = jsonObject.optString("username");
            // Type is stored as the enum ordinal and defaults to QUIT; reordering GameEventType
            // would change the meaning of stored events.
            int typeInt = jsonObject.optInt("type", GameEventType.QUIT.ordinal());
            gameEvent.type = GameEventType.values()[typeInt];
            gameEvent.key = jsonObject.optString("key");
        } catch (JSONException e) {
            AasLog.logException(e);
        }

        return gameEvent;
    }

    public GameEvent copy() {
        // Unlike the copy constructor, this keeps the same key and quitReason; appChannel,
        // sdkVersion and fromHistory are not copied.
        GameEvent newGameEvent = new GameEvent();
        newGameEvent.type = this.type;
        newGameEvent.loginChannel = this.loginChannel;
        newGameEvent.loginSN = this.loginSN;
        newGameEvent.udid = this.udid;
        newGameEvent.aid = this.aid;
        newGameEvent.sdkUid = this.sdkUid;
        newGameEvent.hostId = this.hostId;
        newGameEvent.roleId = this.roleId;
        newGameEvent.onlineTime = this.onlineTime;
        newGameEvent.roleEnterSN = this.roleEnterSN;
        newGameEvent.timeStamp = this.timeStamp;
        newGameEvent.quitReason = this.quitReason;
        newGameEvent.platform = this.platform;
        newGameEvent.key = this.key;
        newGameEvent.username = this.username;
        return newGameEvent;
    }

    public AasRequest<?> generateAASRequest() {
        AASConfig config = AntiAddiction.getInstance().getConfig();
        // QUERY and CHECK_QUERY share one request class; INIT is the only branch that reads
        // appChannel and sdkVersion, which no constructor here sets; every other type is built by
        // the channel stub from the config and this event.
        switch (type) {
            case QUERY:
            case CHECK_QUERY:
                return new ClientQueryRequest(config.getMainApiPrefix(), config.gameId, loginSN, sdkUid, loginChannel, platform, username);
            case INIT:
                return new AasConfigRequest(config.getMainApiPrefix(), config.gameId, loginChannel, appChannel, sdkVersion, platform);
            case IS_NEED_REALNAME:
                return new RealnameCheckRequest(config.getMainApiPrefix(), config.gameId, udid, sdkUid, loginChannel, platform);
            default:
                return config.channelStub.createRequest(config, this);
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * 检测两个GameEvent是否相关
     *
     * @return loginSN 与 sdkUid 均相同时为 true
     */
    public boolean isRelevant(GameEvent e) {
        if (e == null) {
            return false;
        }
        // Compares using this event's own values, so its loginSN and sdkUid must be non-null.
        return loginSN.equals(e.loginSN) && sdkUid.equals(e.sdkUid);
    }

    public boolean isRelyOnRoleSN() {
        // Only TIMING and QUIT events count.
        return GameEventType.TIMING == type || GameEventType.QUIT == type;
    }

    public void setOnlineTime(long onlineTime) {
        // Negative durations are clamped, e.g. -5 becomes 0.
        this.onlineTime = onlineTime < 0 ? 0 : onlineTime;
    }

    public void setQuitReason(int quitReason) {
        this.quitReason = quitReason;
    }

    public void setRoleEnterSN(String roleEnterSN) {
        this.roleEnterSN = roleEnterSN;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String toJson() {
        // Writes the same keys fromJson reads; timeStamp, appChannel, sdkVersion and fromHistory
        // are not stored, so they are lost on a round trip.
        JSONObject obj = new JSONObject();
        try {
            obj.put("client_login_sn", loginSN);
            obj.put("role_enter_sn", roleEnterSN);
            obj.put("login_channel", loginChannel);
            obj.put("udid", udid);
            obj.put("aid", aid);
            obj.put("sdkuid", sdkUid);
            obj.put("hostid", hostId);
            obj.put("roleid", roleId);
            obj.put("online_time", onlineTime);
            obj.put("quit_reason", quitReason);
            obj.put("type", type.ordinal());
            obj.put("key", key);
            obj.put("platform", platform);
            obj.put("username", username);
        } catch (JSONException e) {
            AasLog.logException(e);
        }
        return obj.toString();
    }

    public boolean update(GameEvent wrapper, AASTimingResult response) {
        if (wrapper == null) {
            return false;
        }
        // Only ENTER, TIMING and QUIT events take the serial, and only when the sdkUid matches the
        // wrapper's; the result reports whether roleEnterSN was overwritten.
        if (type == GameEventType.ENTER || type == GameEventType.TIMING || type == GameEventType.QUIT) {
            if (wrapper.sdkUid.equals(sdkUid)) {
                roleEnterSN = response.roleEnterSN;
                return true;
            }
        }
        return false;
    }

}
