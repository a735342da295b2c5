/*
 * Tracks a series of authorization intents handled in order and reports the outcome to one
 * external callback. Each onError records the failure against the current intent and advances the
 * index. Once every intent has failed, the collected errors are delivered in the form the callback
 * type expects. onCancel and onSuccess pass straight through to the callback without moving the
 * index.
 */
package com.netease.gl.authsdk.auth;

import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {

    private AuthCallback callback;  //外部回调引用
    private List<Intent> intents;   //需要执行的action列表
    private int count;  //当前action下标

    private List<Pair<Integer,String>> errorInfo;   //错误信息

    private List<ErrorResult> errorResults;

    public CallbackManager(AuthCallback callback, List<Intent> intents) {
        this.callback = callback;
        this.intents = intents;
        this.count = 0;

        this.errorInfo = new ArrayList<>();
        this.errorResults = new ArrayList<>();
    }

    public synchronized Intent getTargetIntent(){
        try{
            // Past the end of the list the lookup throws, and the exception is caught, so null is
            // returned once every intent has been processed.
            return intents.get(count);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public synchronized boolean isCompleted(){
        return count == intents.size();
    }

    public void onCancel(){
        if(callback!=null)
            callback.onCancel();
    }

    public synchronized void onError(int code, String msg){
        // The intent is read before count is incremented, so each error is tied to the intent that
        // just failed.
        errorResults.add(new ErrorResult(getTargetIntent(),code,msg,true));
        count++;

        errorInfo.add(new Pair<>(code,msg));
        if(count == intents.size()) {
            if (callback != null) {
                // The clear-callback check comes first and receives full results including
                // intents. The orderly callback receives code-message pairs. The default callback
                // receives only the last error: with three intents, that is the pair at index 2.
                if(callback instanceof AuthOrderlyClearCallback){

                    ((AuthOrderlyClearCallback)callback).onError(errorResults);

                }else{
                    if(callback instanceof AuthOrderlyCallback) {

                        ((AuthOrderlyCallback)callback).onError(errorInfo);

                    }else if(callback instanceof AuthDefaultCallback) {
                        Pair<Integer, String> err = errorInfo.get(intents.size() - 1);
                        ((AuthDefaultCallback) callback).onError(err.first, err.second);
                    }
                }

            }
        }
    }

    public void onSuccess(){
        if(callback!=null)
            callback.onSuccess();
    }
}
