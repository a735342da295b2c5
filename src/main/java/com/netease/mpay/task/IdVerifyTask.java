package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameVerifyRequest;
import com.netease.mpay.server.response.BindStatusResponse;
import com.netease.mpay.task.base.RequestTask;
import com.netease.mpay.task.base.Response;
import com.netease.mpay.task.base.ResultCallback;

/**
 * Realname verification request that on a server error also reports which input field the server
 * rejected.
 */
public class IdVerifyTask extends RequestTask<BindStatusResponse> {
    public enum InvalidField {
        ID_NUM,
        REALNAME;
    }
    public interface VerifyListener {
        void onSuccess(BindStatusResponse response);
        void onFailure(ResultCallback.ErrorCode error, String msg, InvalidField invalidField);
    }

    private final String realName;
    private final String idNum;
    private final String mobile;
    private final String bankCard;
    private final String code;

    private final VerifyListener listener;

    /**
     * Stays null unless the last failed request named id_num or realname; any other value leaves
     * it unchanged.
     */
    private InvalidField invalidField;

    public IdVerifyTask(Activity activity, String cpId, String gameKey, String realName, String idNum, String mobile, String bankCard, String code, final VerifyListener listener) {
        super(activity, cpId, gameKey, null);
        this.realName = realName;
        this.idNum = idNum;
        this.mobile = mobile;
        this.bankCard = bankCard;
        this.code = code;
        this.listener = listener;
        invalidField = null;
    }


    @Override
    protected BindStatusResponse request(RequestState state) throws ServerError {
        try {
            return new UrlBuilder<BindStatusResponse>(activity, cpId, gameKey)
                    .execute(new RealnameVerifyRequest(state.getSession().id, realName, idNum, mobile, bankCard, code));
        } catch (ServerError e) {
            final JSONObject object = e.getBody();
            // A missing body gives null and a missing key gives an empty string; neither matches,
            // so no field is marked.
            final String invalidFieldCode = object != null ? object.optString("invalid_field") : null;
            if(TextUtils.equals(invalidFieldCode, "id_num")){
                invalidField = InvalidField.ID_NUM;
            } else if(TextUtils.equals(invalidFieldCode, "realname")){
                invalidField = InvalidField.REALNAME;
            }
            throw e;
        }
    }

    @Override
    protected void handleResult(Response.Result result, ResultCallback callback) {
        // The callback argument is ignored; results go only to the listener, and a null listener
        // drops them.
        super.handleResult(result, new ResultCallback<BindStatusResponse>() {
            @Override
            public void onFailure(ErrorCode error, String errorMsg) {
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
