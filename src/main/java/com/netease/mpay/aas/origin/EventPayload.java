/*
 * Data record for one event report. create fills the identifying fields and takes the device id
 * and product from the AntiAddiction host config; setFlags then adds the forced flag and online
 * time in a chainable call.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

public class EventPayload {

    public String sessionId;

    public int type;

    public String gameId;

    public String account;

    public int sequence;

    public String deviceId;

    public boolean forced;

    public String appId; // product

    /**
     * Default category, kept when create receives a null or empty category.
     */
    public String category = "ad";

    public String extra;

    public int quitReason;

    public int onlineTime;

    public boolean valid;

    /**
     * Starts at -1, so isOk stays false until this package sets the field to 0.
     */
    int status = -1; // 0: 成功

    public static EventPayload create(String sessionId, int type, String gameId, String account, int sequence, String category, String extra) {

        HostConfig config = AntiAddiction.getInstance().getConfig();

        EventPayload payload = new EventPayload();
        payload.sessionId = sessionId;
        payload.type = type;
        payload.gameId = gameId;
        payload.account = account;
        payload.sequence = sequence;
        payload.deviceId = config.getDeviceId();
        payload.forced = false;
        payload.appId = config.getProduct();

        if (!TextUtils.isEmpty(category)) {
            payload.category = category;
        }
        payload.extra = extra;

        // create marks each payload valid, while plain construction leaves valid false.
        payload.valid = true;

        return payload;
    }

    public EventPayload setFlags(boolean forced, int onlineTime) {

        this.forced = forced;

        this.onlineTime = onlineTime;

        return this;
    }

    boolean isOk() {
        return this.status == 0;
    }
}
