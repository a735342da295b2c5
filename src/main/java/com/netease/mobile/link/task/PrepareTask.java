package com.netease.mobile.link.task;

import com.netease.mobile.link.MobileLinkConfig;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.LinkRequest;
import com.netease.mobile.link.net.model.ActionState;

import org.json.JSONObject;

import java.util.Map;

/** Reads the service's settings for this game (refused with 4006 when the game may not link). */
public final class PrepareTask extends LinkRequest<ActionState> {
    public PrepareTask(Callback2<ActionState> callback) {
        super(callback);
    }

    @Override
    protected String path() {
        return "/mlink/v1/prepare";
    }

    @Override
    protected void fill(Map<String, String> form) {
        LinkSession session = LinkSession.getInstance();
        form.put("app_id", session.appId);
        form.put("app_channel", session.appChannel);
        form.put("login_channel", session.loginChannel);
        form.put("sdk_version", MobileLinkConfig.sdkVersion);
    }

    @Override
    protected ActionState parse(JSONObject data) {
        return ActionState.fromJson(data);
    }
}
