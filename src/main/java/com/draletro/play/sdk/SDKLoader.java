/*
 * Defines how the SDK is loaded. init receives a Context, a Bundle of arguments and a DexLoader.
 * The load itself then runs either through load, which reports to Callback with a success flag,
 * task id and message, or through loadBlocking, which returns an int. The interface also holds
 * numeric error codes and retry counts.
 */
package com.draletro.play.sdk;

import android.content.Context;
import android.os.Bundle;

import com.draletro.impl.dex.DexLoader;

public interface SDKLoader {

    void init(Context context, Bundle args, DexLoader dexLoader);

    void load(Callback callback);

    int loadBlocking();

    interface Callback {
        void onResult(boolean isSuccess, int taskId, String msg);
    }

    /**
     * The load error codes run from 101 to 111, one per failing stage; CLASS_REFLECT_ERROR sits
     * apart at 160.
     */
    public static final int LOADSDK_ERROR_HTTP = 101;
    public static final int LOADSDK_ERROR_APK_PLUGIN_INFO = 102;
    public static final int LOADSDK_ERROR_VERIFY_PREFS = 103;
    public static final int LOADSDK_ERROR_VERIFY_LIBS = 104;
    public static final int LOADSDK_ERROR_UNZIP = 105;
    public static final int LOADSDK_ERROR_LIB_CHECK = 106;
    public static final int LOADSDK_ERROR_DOWNLOAD = 110;
    public static final int LOADSDK_ERROR_MD5 = 111;

    public static final int CLASS_REFLECT_ERROR = 160;

    // 网络请求重试次数
    public static final int RETRY_TIME_HTTP = 1;

    // 资源解压重试次数
    public static final int RETRY_TIME_UNZIP = 1;

    // 资源下载重试次数
    public static final int RETRY_TIME_DOWNLOAD = 2;

}
