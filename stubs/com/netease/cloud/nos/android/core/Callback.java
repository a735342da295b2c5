// Stand-in for the NOS upload SDK (see AcceleratorConf): what an upload reports.
package com.netease.cloud.nos.android.core;

public interface Callback {
    void onUploadContextCreate(Object fileParam, String threadName, String uploadContext);

    void onProcess(Object fileParam, long current, long total);

    void onSuccess(CallRet callRet);

    void onFailure(CallRet callRet);

    void onCanceled(CallRet callRet);
}
