/*
 * Wraps a CloudGame implementation, loaded by class name at run time, behind the CloudGameBridge
 * interface and reshapes its callbacks into one JSON result. Results are objects with code, msg
 * and data. The exception is a successful init, which passes the implementation's data through
 * unchanged. When no usable implementation can be loaded, a built-in default that reports itself
 * disabled stands in, so the adapter never holds a null delegate.
 */
package com.netease.mpay.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;

import org.json.JSONObject;

public class CloudGameAdapter implements CloudGameBridge{
    CloudGame cloudGame;

    public CloudGameAdapter() {
        this(null);
    }

    /**
     * Falls back to DefaultCloudGame for an empty or null name, a class that cannot be found or
     * instantiated, or one that does not implement CloudGame. Throwable is caught, so linkage
     * errors fall back too.
     */
    public CloudGameAdapter(String className) {
        if(TextUtils.isEmpty(className)){
            cloudGame = new DefaultCloudGame();
            return;
        }

        try {
            Class clazz = Class.forName(className);
            Object cloudGameObj =  clazz.newInstance();
            cloudGame = (cloudGameObj instanceof CloudGame)?(CloudGame)cloudGameObj:new DefaultCloudGame();
        } catch (Throwable e) {
            cloudGame = new DefaultCloudGame();
        }

    }

    /**
     * Puts code, msg and data into a new object. With org.json a null data removes the key, so
     * buildResult(3,"x",null) gives {"code":3,"msg":"x"}.
     */
    private JSONObject buildResult(int code,String msg, JSONObject data){
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("code",code);
            resultObj.put("msg",msg);
            resultObj.put("data",data);
        } catch (Exception e) {
            Logger2.log(e);
        }
        return resultObj;
    }

    @Override
    public void init2(Context context,final BridgeCallback callback) {
        cloudGame.init(context, new CloudCallBack() {

            @Override
            public void onSuccess(JSONObject data) {
                if(callback!=null){
                    callback.onResult(data);
                }
            }

            public void onFailed(int code, String msg, JSONObject data) {
                if(callback!=null){
                    callback.onResult(buildResult(code,msg,data));
                }
            }
        });
    }

    @Override
    public boolean isEnable2() {
        return cloudGame.isEnable();
    }

    @Override
    public boolean execute2(Context context,int actionType, final JSONObject reqParams, final BridgeCallback callback) {
        return cloudGame.execute(context,actionType,reqParams, new CloudCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                if(callback!=null){
                    // Success is normalised to code 0 with an empty message, which is the value
                    // MPayBridge's fetchLoginInfo and requestAction test for.
                    callback.onResult(buildResult(0,"",data));
                }
            }

            public void onFailed(int code, String msg, JSONObject data) {
                if(callback!=null){
                    callback.onResult(buildResult(code,msg,data));
                }
            }
        });
    }

    @Override
    public String getDeviceInfo2() {
        return cloudGame.getDeviceInfo();
    }

    public String getKey2(){
        return cloudGame.getKey();
    }

    /**
     * Disabled fallback: init succeeds with null data, execute returns false without calling back,
     * and the key is "default". Because isEnable is false, MPayBridge.registerCloudGame never
     * stores it.
     */
    public static class DefaultCloudGame implements CloudGame{
        @Override
        public void init(Context context, CloudCallBack callback) {
            if(callback!=null){
                callback.onSuccess(null);
            }
        }

        @Override
        public boolean isEnable() {
            return false;
        }

        @Override
        public String getDeviceInfo() {
            return null;
        }

        @Override
        public boolean execute(Context context, int actionType, JSONObject reqParams, CloudCallBack callback) {
            return false;
        }

        public String getVersion() {
            return "-1";
        }

        @Override
        public String getKey() {
            return "default";
        }
    }
}
