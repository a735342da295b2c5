/*
 * Sends a real-name update by token with id number, name, mobile, code and extra, optionally
 * carrying order as the verify ticket and cursor as the face token. A server error with code 1430
 * is handled apart from plain failures. Its face_fail_types array is attached to the error. When
 * the caller's callback is a ListCallback, that array arrives through onListResult as a list of
 * integers. Every other result goes through the base handling.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.result.TaskResult;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameUpdateByTokenRequest;
import com.netease.mpay.server.response.BindStatusResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class ListQueryTask extends Request2<BindStatusResponse> {
    /**
     * Callers that need the 1430 list implement this; a plain ResultCallback2 receives 1430 as an
     * ordinary error.
     */
    public interface ListCallback extends ResultCallback2<BindStatusResponse> {
        void onListResult(String msg, List<Integer> items);
    }

    private String idNumber;
    private String name;
    private String mobile;
    private String code;
    private String extra;

    private String order;
    private String cursor;

    /**
     * Parses each entry's string form as an int and skips entries that fail, so ["3","x","5"]
     * gives [3, 5]; a null array gives an empty list.
     */
    private static ArrayList<Integer> parseIntList(JSONArray ja) {
        ArrayList<Integer> items = new ArrayList<>();
        if(ja == null){
            return items;
        }
        for(int i = 0; i < ja.length(); i++){
            try {
                int item = Integer.valueOf(ja.getString(i));
                items.add(item);
            } catch (Exception e) {
                continue;
            }
        }
        return items;
    }

    public ListQueryTask(Activity context, String appId, String key, String idNumber, String name, String mobile, String code, String extra, ListCallback callback) {
        super(context, appId, key, callback);
        this.idNumber = idNumber;
        this.name = name;
        this.mobile = mobile;
        this.code = code;
        this.extra = extra;
        super.showProgress();
    }

    /**
     * These fluent setters must be called before the task starts for runInBackground to see the
     * values; both may stay null.
     */
    public ListQueryTask setOrder(String order){
        this.order = order;
        return this;
    }

    public ListQueryTask setCursor(String cursor){
        this.cursor = cursor;
        return this;
    }
    @Override
    protected BindStatusResponse runInBackground(TaskContext state) throws ServerError {
        try {
            // The three nulls and the chained setters fill the request's remaining fields.
            return new UrlBuilder<BindStatusResponse>(context, appId, key).execute(new RealnameUpdateByTokenRequest(state.getDevice().deviceId, idNumber, name, mobile, code, extra, null, null, null).setVerifyTicket(order).setFaceToken(cursor));
        } catch (ServerError e) {
            // 1430's answer lists the face-check failure types the server still takes with their
            // token; they go on as the failure's detail.
            if (e.getCode() == 1430 && e.getBody() != null) {
                e.setExtra(e.getBody().optJSONArray("face_fail_types"));
            }
            throw e;
        }
    }

    @Override
    protected void onLoginResult(TaskResult result, ResultCallback2 callback) {
        // The cast expects result.error to hold the array stored as the error's extra above; a
        // null there becomes an empty list.
        if(callback instanceof ListCallback && result.code == 1430) {
            ArrayList<Integer> items = parseIntList((JSONArray) result.error);
            ((ListCallback) callback).onListResult(result.message, items);
        } else {
            super.onLoginResult(result, callback);
        }
    }
}
