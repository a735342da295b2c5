/*
 * Holds one reportable event as public fields. It can be built from a payload, from another event,
 * or from query ids, and generateAASRequest turns it into the request class matching its type,
 * using hosts from the AntiAddiction config. Each constructor stamps a key from
 * SystemClock.elapsedRealtime, while copy and fromJson keep the existing key, so snapshots of one
 * event share it. toJson and fromJson use the same JSON names and store type as its enum ordinal.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.aas.origin.request.BaseAasRequest;
import com.netease.mpay.aas.origin.request.CheckEnterRequest;
import com.netease.mpay.aas.origin.request.ClientEnterRequest;
import com.netease.mpay.aas.origin.request.ClientQueryRequest;
import com.netease.mpay.aas.origin.request.GameEventRequest;
import com.netease.mpay.aas.origin.request.QuitRequest;
import com.netease.mpay.aas.origin.request.TimingRequest;
import com.netease.mpay.aas.origin.request.TimingResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {
    /**
     * Reason codes passed to setQuitReason; the default quitReason of -1 equals QUIT_OTHERS.
     */
    final static public int QUIT_LAST = 1;
    final static public int QUIT_NO_TIME_LEFT = 2;
    final static public int QUIT_CURFEW = 3;
    final static public int QUIT_GUEST_BIND = 4;
    final static public int QUIT_SWITCH_ACCOUNT = 5;
    final static public int QUIT_ROLE_QUIT = 6;
    final static public int QUIT_FOREGROUND = 7;
    final static public int QUIT_REALNAME = 8;
    final static public int QUIT_OTHERS = -1;

    public String loginChannel;
    public String loginSN;
    public String udid;
    public int aid;
    public String sdkUid;
    public int hostId;
    public String roleId;

    /**
     * Seconds or milliseconds are not fixed here; the value is whatever elapsed figure callers
     * pass, clamped at zero by setOnlineTime.
     */
    public long onlineTime = 0;
    public long timeStamp;
    public String roleEnterSN;
    public int quitReason = -1;
    /**
     * The millisecond uptime as a string, so two events built in the same millisecond get equal
     * keys.
     */
    private String key;
    public EventType type;
    /**
     * "ad" survives only where nothing sets platform: the payload and query constructors overwrite
     * it, and fromJson falls back to "ad".
     */
    public String platform = "ad";
    public String username;

    /**
     * Used by copy and fromJson, which fill the fields themselves.
     */
    private GameEvent() {
    }

    /**
     * Maps payload fields onto the event: appId to loginChannel, sessionId to loginSN, type to
     * aid, gameId to sdkUid, sequence to hostId and account to roleId. Online time starts at 0.
     */
    public GameEvent(EventType eventType, EventPayload payload) {
        this.type = eventType;
        this.loginChannel = payload.appId;
        this.loginSN = payload.sessionId;
        this.udid = payload.deviceId;
        this.aid = payload.type;
        this.sdkUid = payload.gameId;
        this.hostId = payload.sequence;
        this.roleId = payload.account;
        this.platform = payload.category;
        this.username = payload.extra;

        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Copies identity, onlineTime, roleEnterSN and timeStamp, but not quitReason, which stays -1.
     * It takes a new key, so the event counts as a separate one.
     */
    public GameEvent(EventType eventType, GameEvent event) {
        this.type = eventType;
        this.loginChannel = event.loginChannel;
        this.loginSN = event.loginSN;
        this.udid = event.udid;
        this.aid = event.aid;
        this.sdkUid = event.sdkUid;
        this.hostId = event.hostId;
        this.roleId = event.roleId;

        this.onlineTime = event.onlineTime;
        this.roleEnterSN = event.roleEnterSN;
        this.timeStamp = event.timeStamp;
        this.platform = event.platform;
        this.username = event.username;
        this.key = String.valueOf(SystemClock.elapsedRealtime());

    }

    /**
     * Query form: aid, hostId, roleId and roleEnterSN keep their defaults of 0 or null.
     */
    public GameEvent(EventType eventType, String udid, String gameId, String loginChannel, String loginSN, String platform, String username) {
        this.type = eventType;
        this.udid = udid;
        this.sdkUid = gameId;
        this.loginChannel = loginChannel;
        this.loginSN = loginSN;
        this.platform = platform;
        this.username = username;

        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * TIMING and QUIT requests need a roleEnterSN from an earlier ENTER reply, and without one
     * this returns null. Types not listed here also get null.
     */
    private GameEventRequest createRequest() {
        AntiAddiction proxy = AntiAddiction.getInstance();
        HostConfig config = proxy.getConfig();
        if (type == EventType.CHECK) {
            return new CheckEnterRequest(config.getMainHost(), config.hostA,
                    this);
        } else if (type == EventType.ENTER) {
            return new ClientEnterRequest(config.getMainHost(), config.hostA,
                    this);
        } else if (type == EventType.TIMING) {
            if (TextUtils.isEmpty(roleEnterSN)) {
                return null;
            }
            return new TimingRequest(config.getMainHost(), config.hostA,
                    this);
        } else if (type == EventType.QUIT) {
            if (TextUtils.isEmpty(roleEnterSN)) {
                return null;
            }
            return new QuitRequest(config.getMainHost(), config.hostA,
                    this);
        }
        return null;
    }

    /**
     * Malformed JSON gives null. Missing fields fall back to optX defaults, so a missing
     * quit_reason reads as 0 rather than -1, and a missing type becomes QUIT. timeStamp is not in
     * the JSON and stays 0.
     */
    static public GameEvent fromJson(String json) {
        GameEvent event = new GameEvent();
        try {
            JSONObject data = new JSONObject(json);
            event.loginChannel = data.optString("login_channel");
            event.loginSN = data.optString("client_login_sn");
            event.roleEnterSN = data.optString("role_enter_sn");
            event.udid = data.optString("udid");
            event.aid = data.optInt("aid");
            event.sdkUid = data.optString("sdkuid");
            event.hostId = data.optInt("hostid");
            event.roleId = data.optString("roleid");
            event.onlineTime = data.optLong("online_time");
            event.quitReason = data.optInt("quit_reason");
            event.platform = data.optString("platform", "ad");
            event.username = data.optString("username");

            int type = data.optInt("type", EventType.QUIT.ordinal());
            event.type = EventType.values()[type];
            event.key = data.optString("key");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return event;
    }

    /**
     * A field-for-field duplicate that keeps key and quitReason, unlike the event-copying
     * constructor.
     */
    public GameEvent copy() {
        GameEvent event = new GameEvent();
        event.type = type;
        event.loginChannel = loginChannel;
        event.loginSN = loginSN;
        event.udid = udid;
        event.aid = aid;
        event.sdkUid = sdkUid;
        event.hostId = hostId;
        event.roleId = roleId;
        event.onlineTime = onlineTime;
        event.roleEnterSN = roleEnterSN;
        event.timeStamp = timeStamp;
        event.quitReason = quitReason;
        event.platform = platform;
        event.key = key;
        event.username = username;
        return event;
    }

    public BaseAasRequest<?> generateAASRequest() {

        AntiAddiction proxy = AntiAddiction.getInstance();
        HostConfig config = proxy.getConfig();

        // Both query types share one request class built from ids alone; every other type goes
        // through createRequest and may yield null.
        switch (type) {
            case QUERY:
            case CHECK_QUERY:
                return new ClientQueryRequest(
                        config.getMainHost(),
                        config.hostA,
                        loginSN,
                        sdkUid,
                        loginChannel,
                        platform,
                        username);
            default:
                return createRequest();
        }

    }

    public String getKey() {
        return key;
    }

    /**
     * Matches on loginSN and sdkUid only, so events of any type or key from the same login and
     * user count as relevant. equals is called on this event's values.
     */
    public boolean isRelevant(GameEvent incomingEvent) {
        if (incomingEvent == null) {
            return false;
        }
        return loginSN.equals(incomingEvent.loginSN)
                && sdkUid.equals(incomingEvent.sdkUid);
    }

    /**
     * Exactly the two types for which createRequest needs roleEnterSN.
     */
    public boolean isRelyOnRoleSN() {
        return EventType.TIMING == type
                || EventType.QUIT == type;
    }

    public void setOnlineTime(long onlineTime) {
        // Negative values clamp to zero, for example -5 becomes 0.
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

    /**
     * On a JSONException the partly filled object is still returned. timeStamp is not written.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("client_login_sn", loginSN);
            json.put("role_enter_sn", roleEnterSN);
            json.put("login_channel", loginChannel);
            json.put("udid", udid);
            json.put("aid", aid);
            json.put("sdkuid", sdkUid);
            json.put("hostid", hostId);
            json.put("roleid", roleId);
            json.put("online_time", onlineTime);
            json.put("quit_reason", quitReason);
            json.put("type", type.ordinal());
            json.put("key", key);
            json.put("platform", platform);
            json.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Takes the reply's roleEnterSN only for ENTER, TIMING or QUIT events with the same sdkUid,
     * and returns whether it did.
     */
    public boolean update(GameEvent incomingEvent, TimingResponse response) {
        if (incomingEvent == null) {
            return false;
        }
        if (type == EventType.ENTER
                || type == EventType.TIMING
                || type == EventType.QUIT) {
            if (incomingEvent.sdkUid.equals(sdkUid)) {
                roleEnterSN = response.roleEnterSN;
                return true;
            }
        }
        return false;
    }

}
