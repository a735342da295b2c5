/*
 * Keeps the session data returned by the detection init request. init posts an empty string body
 * to the init URL and parses the reply with FaceDetectInitResult.build. Only when the result
 * reports success and holds a parsed body does it copy the token, action parameters, mask flag and
 * RGB list into fields. It does this before calling back. The getters read those fields, so they
 * hold null until a successful init, and a failed init leaves values from an earlier success in
 * place.
 */
package com.netease.glfacedetect.activity.viewmodel;

import com.netease.glfacedetect.bean.FaceDetectActionParam;
import com.netease.glfacedetect.bean.FaceDetectInitResult;
import com.netease.glfacedetect.bean.RgbItem;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;

import java.util.List;

public class FaceDetectViewModel {

    /**
     * Stage codes numbered 1 to 5 for a detection run; nothing in this class reads them.
     */
    public static final int STATUS_DETECT_FACE = 1;  // 检测
    public static final int STATUS_WAITING_LIGHTING = 2; // 等待变色
    public static final int STATUS_LIGHT_RECORD = 3; // 录制变色时候的信息
    public static final int STATUS_DONE = 4; // 检测完成
    public static final int STATUS_RESTART = 5;
    private String token; // 初始化时候返回
    private FaceDetectActionParam faceParam;
    private boolean hasMask;
    private List<RgbItem> rgbItemList;
    private int code;

    /**
     * 获取活体检测所需要的参数
     *
     * @return 具体参数
     */
    public FaceDetectActionParam getFaceParam() {
        return faceParam;
    }

    /**
     * 获取初始化返回的token
     *
     * @return token
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取RGB列表
     *
     * @return RGB列表
     */
    public List<RgbItem> getRgbItemList() {
        return rgbItemList;
    }

    /**
     * 初始化
     *
     * @param callback 初始化回调
     */
    public void init(final ResultCallback<GLResult<FaceDetectInitResult>> callback) {
        HttpUtils.postHttps(HttpConstant.getUrlInit(), "", new HttpUtils.HttpCallback() {
            @Override
            public void onResult(GLResp result) {
                GLResult<FaceDetectInitResult> initResult = HttpUtils.transform(result, new HttpUtils.Processor<FaceDetectInitResult>() {
                    @Override
                    public FaceDetectInitResult handle(String result) {
                        return FaceDetectInitResult.build(result);
                    }
                });
                // The fields are written before the callback runs, so the callback can already
                // read the new token, parameters and RGB list through the getters.
                if (initResult.isSuccess() && null != initResult.getSpecific()) {
                    FaceDetectInitResult faceDetectInitResult = initResult.getSpecific();
                    token = faceDetectInitResult.token;
                    faceParam = faceDetectInitResult.actionInfo;
                    hasMask = faceDetectInitResult.hasMask;
                    rgbItemList = faceDetectInitResult.rgbItemList;
                }
                if (null != callback) {
                    callback.onResult(initResult);
                }
            }
        });
    }

    /**
     * 是否需要上传视频参数
     *
     * @return true：上传，false：不上传
     */
    public boolean uploadVideo() {
        // Always true here; the uploadVideo flag parsed into faceParam is not consulted.
        return true;
    }
}
