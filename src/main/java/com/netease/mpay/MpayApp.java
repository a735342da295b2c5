package com.netease.mpay;

import android.app.Application;
import android.content.Context;

import com.netease.mpay.aas.AASProxy;
import com.netease.payconfirm.ConfirmApi;

/**
 * 提供一些Application层面的API。
 * 
 * <p>
 * 如果游戏集成hi SDK没有提供Application，可以将Application的onCreate函数改成如下形式：
 * </p>
 * 
 * <pre>
 * public class MyApplication extends Applicaion {
 *     public void onCreate() {
 *         MpayApp.onCreate(this, this);
 *     }
 * }
 * </pre>
 * 
 * <p>
 * 如果需要更改Application的父类（如使用应用多开技术），请在attachBaseContext函数中加上以下代码：
 * </p>
 * 
 * <pre>
 * public class MyApplication extends MyCustomApplicaion {
 *     public void attachBaseContext(Context context) {
 *         super.attachBaseContext(context);
 *         MpayApp.attachBaseContext(this, context);
 *     }
 *     public void onCreate() {
 *         super.onCreate();
 *         MpayApp.onCreate(this, this);
 *     }
 * }
 * </pre>
 */
public class MpayApp extends Application {
    public static void onCreate(Application app, Context context) {
        ConfirmApi.onAppCreate(app);
        AASProxy.onApplicationCreate(app);
    }

    /**
     * 初始化战网SDK
     */
    public static void initBattleNet(final Context context, final String channelId) {
        BattleNetActivity.init(context, channelId);
    }

    public static void attachBaseContext(final Application app, Context base) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MpayApp.onCreate(this, this);
    }
}
