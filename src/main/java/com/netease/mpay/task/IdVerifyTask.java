/*
 * Sends a real-name check with name, id number, mobile, bank card and code for the session's
 * device, and reports through a VerifyListener instead of the base callback. When the server
 * rejects the request, the error body's invalid_field tells which input was wrong. runInBackground
 * stores it in invalidField, and onLoginResult passes it along with the error. The field is
 * written on the background path and read in the result callback, so it only has meaning after a
 * failed run.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.result.TaskResult;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameVerifyRequest;
import com.netease.mpay.server.response.BindStatusResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class IdVerifyTask extends Request2<BindStatusResponse> {
    public enum InvalidField {
        ID_NUM,
        REALNAME;
    }
    public interface VerifyListener {
        void onSuccess(BindStatusResponse response);
        void onFailure(ResultCallback2.ErrorCode error, String msg, InvalidField invalidField);
    }

    private final String realName;
    private final String idNum;
    private final String mobile;
    private final String bankCard;
    private final String code;

    private final VerifyListener listener;

    /**
     * Stays null unless a failure body names id_num or realname.
     */
    private InvalidField invalidField;

    public IdVerifyTask(Activity context, String appId, String key, String realName, String idNum, String mobile, String bankCard, String code, final VerifyListener listener) {
        // The base callback is null because onLoginResult supplies its own wrapper that forwards
        // to listener.
        super(context, appId, key, null);
        this.realName = realName;
        this.idNum = idNum;
        this.mobile = mobile;
        this.bankCard = bankCard;
        this.code = code;
        this.listener = listener;
        invalidField = null;
    }


    @Override
    protected BindStatusResponse runInBackground(TaskContext state) throws ServerError {
        try {
            return new UrlBuilder<BindStatusResponse>(context, appId, key)
                    .execute(new RealnameVerifyRequest(state.getDevice().deviceId, realName, idNum, mobile, bankCard, code));
        } catch (ServerError e) {
            final JSONObject object = e.getBody();
            // A body without the key gives optString's empty string, which matches neither case
            // and leaves invalidField null.
            final String invalidFieldCode = object != null ? object.optString("invalid_field") : null;
            if(TextUtils.equals(invalidFieldCode, "id_num")){
                invalidField = InvalidField.ID_NUM;
            } else if(TextUtils.equals(invalidFieldCode, "realname")){
                invalidField = InvalidField.REALNAME;
            }
            // Rethrown so the base class still turns the failure into an error result; only the
            // field was recorded here.
            throw e;
        }
    }

    @Override
    protected void onLoginResult(TaskResult result, ResultCallback2 callback) {
        // The callback passed in is ignored; this wrapper routes both outcomes to listener, and a
        // null listener drops them.
        super.onLoginResult(result, new ResultCallback2<BindStatusResponse>() {
            @Override
            public void onError(ErrorCode error, String errorMsg) {
                if(listener != null){
                    listener.onFailure(error, errorMsg, invalidField);
                }
            }

            @Override
            public void onSuccess(BindStatusResponse bindStatusResponse) {
                if(listener != null){
                    listener.onSuccess(bindStatusResponse);
                }
            }
        });
    }
}
