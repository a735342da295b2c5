/*
 * Runs the H5 face flow as two stages over one controller. start opens the transparent activity
 * that uploads identity and opens the web page. deal routes the first successful event to the
 * result-fetch activity, and the isFaceFetchSuccess flag lets the next event finish the flow
 * through the base class.
 */
package com.netease.epay.sdk.face_base.controller;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.face_base.ui.FaceH5FetchResultActivity;
import com.netease.epay.sdk.face_base.ui.FaceH5TransparentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceH5Controller extends BaseFaceController{
    /**
     * Set by FaceH5FetchResultActivity when fetching succeeds. Until then, deal turns a success
     * event into a fetch step.
     */
    public boolean isFaceFetchSuccess;
    /**
     * Kept from start so that deal can launch the fetch activity later.
     */
    private Context mContext;


    public FaceH5Controller(JSONObject jsonObject, ControllerCallback controllerCallback) throws JSONException {
        super(jsonObject,controllerCallback);
    }

    @Override
    public void start(Context context) {
        this.mContext=context;
        JumpUtil.go2Activity(context, FaceH5TransparentActivity.class, null);
    }

    @Override
    public void deal(BaseEvent baseEvent) {
       // Example: the first success event, with the flag false, opens FaceH5FetchResultActivity.
       // That activity sets the flag and sends a second success event, which reaches super.deal.
       // Failures always go straight to super.deal.
       if (baseEvent.isSuccess&&!isFaceFetchSuccess){
           JumpUtil.go2Activity(mContext,FaceH5FetchResultActivity.class,null);
       }else{
           super.deal(baseEvent);
       }
    }
}
