/*
 * Stores the process-wide Application and application Context in static fields of YiKeUtil;
 * setContext stores getApplicationContext() of the given context, not the context itself.
 */
package com.telderex.base;

import android.app.Application;
import android.content.Context;

import com.ralmevex.common.utils.YiKeUtil;

/**
 * app创建相关的对象辅助类
 */
public class YiKeApp {


    /**
     * 设置application
     */
    public static void setApp(Application app) {
        YiKeUtil.sApp = app;
    }

    /**
     * 设置上下文
     */
    public static void setContext(Context context) {
        YiKeUtil.sContext = context.getApplicationContext();
    }



}
