/*
 * Static helpers that add request fields to a caller-supplied JSON body and post it through
 * HttpClient, one to upload identity before face verification and one to fetch the verification
 * result. Both change the passed JSONObject in place before sending.
 */
package com.netease.epay.sdk.face.net;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;

import org.json.JSONObject;

public class WebankBiz {

    /**
     * Adds faceDetectBizType and orderId to data, then posts it to upload_identity.data; the reply
     * goes to callback.
     */
    public static void uploadIdentity(FragmentActivity context, JSONObject data, String faceDetectBizType, String orderId, NetCallback callback) {
        LogicUtil.jsonPut(data, "faceDetectBizType", faceDetectBizType);
        LogicUtil.jsonPut(data, "orderId", orderId);
        HttpClient.startRequest("upload_identity.data", data, false, context, callback, true);
    }

    /**
     * Adds uuid and orderNo to data, then posts it to fetch_face_result.data, parsing the reply as
     * FetchFaceResultResp.
     */
    public static void fetchFaceResult(FragmentActivity context, JSONObject data, String uuid, String orderNo, NetCallback<FetchFaceResultResp> callback) {
        LogicUtil.jsonPut(data, "uuid", uuid);
        LogicUtil.jsonPut(data, "orderNo", orderNo);
        HttpClient.startRequest("fetch_face_result.data", data, false, context, callback, true);
    }

}
