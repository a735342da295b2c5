// Stand-in for the NGPush SDK (vendor push client): the message a notification tap carries in its intent.
package com.netease.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessage {
    public static final String EXTRA = "ngpush_notify_message";
    private final String mTitle;
    private final String mMsg;
    private final String mExt;
    private final String mReqid;
    private final JSONObject mNgpushJson;

    public NotifyMessage(String title, String msg, String ext, String reqid, JSONObject ngpushJson) {
        mTitle = title;
        mMsg = msg;
        mExt = ext;
        mReqid = reqid;
        mNgpushJson = ngpushJson;
    }

    public static NotifyMessage getFrom(Context context) {
        return context instanceof Activity ? getFrom(((Activity) context).getIntent()) : null;
    }

    /** Returns null for an intent that no notification made. */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA) == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(intent.getStringExtra(EXTRA));
            return new NotifyMessage(o.optString("title"), o.optString("msg"), o.optString("ext"),
                    o.optString("reqid"), o.optJSONObject("ngpush"));
        } catch (JSONException e) {
            return null;
        }
    }

    public void putTo(Intent intent) {
        JSONObject o = new JSONObject();
        try {
            o.put("title", mTitle).put("msg", mMsg).put("ext", mExt).put("reqid", mReqid).putOpt("ngpush", mNgpushJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        intent.putExtra(EXTRA, o.toString());
    }

    public String getTitle() { return mTitle; }

    public String getMsg() { return mMsg; }

    public String getExt() { return mExt; }

    public String getReqid() { return mReqid; }

    public JSONObject getNgpushJson() { return mNgpushJson; }
}
