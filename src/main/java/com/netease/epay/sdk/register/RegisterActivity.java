/*
 * A transparent activity that runs SDK start-up work and device registration, then hands the
 * registration outcome to the controller registered under "register". onCreateSdkActivity calls
 * initServices, which issues, in order, a degrade-config fetch, a device-fingerprint replacement
 * upload, remote config preload, speed config, the registration request, a config sync and
 * data-collection setup. Registration success or failure, and a back press, are turned into
 * BaseEvents passed to DeviceRegisterController.deal, which finishes this activity on success. The
 * isMustCookie and isNeedLoading intent extras are set by the controller's start method.
 */
package com.netease.epay.sdk.register;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.dfs.DFSRom;
import com.netease.epay.brick.dfs.DeviceIdResult;
import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ISyncCallBack;
import com.netease.epay.sdk.base.qconfig.SdkDmConfigs;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.DataCollectInit;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.datac.config.DataCollectConfig;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.host.HostChecker;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.stable.StableManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SdkActivity {
    private static final Object lock = new Object();
    /**
     * Looks the controller up on every call instead of holding it; if no controller is registered
     * under "register", the result is dropped and the activity stays open.
     */
    private RegisterDeviceRequest.RegisterCallback registerCallback = new RegisterDeviceRequest.RegisterCallback() {
        @Override
        public void onSuccess() {
            DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController
                    ("register");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, RegisterActivity.this));
            }
        }

        @Override
        public void onFail(NewBaseResponse response) {
            DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController
                    ("register");
            if (controller != null) {
                controller.deal(new BaseEvent(response, RegisterActivity.this));
            }
        }
    };


    // dfs重新拿设备指纹时上传给sdk服务端接口
    private void replaceDeviceId() {
        // Configures DFSRom before the request whose parameters read a new fingerprint; debug mode
        // follows the test-URL switch and lite mode follows the host app.
        DFSRom.Config config = new DFSRom.Config()
                .setSdkVersion("android7.10.11")
                .setDebug(SdkConfig.isTestUrl())
                .useLite(AppUtils.isLiteTargetApp(getApplicationContext()));
        DFSRom.init(config);
        LogUtil.i("Replace DeviceId start");
        HttpClient.startRequest("replace_device_id.htm",
                new IParamsCallback() {
                    @Override
                    public JSONObject getJsonObject() {
                        LogUtil.i("Replace DeviceId request build params start");
                        // Starts from the common request body, removes three fields, then adds a
                        // freshly fetched fingerprint; a JSON error is reported under its code,
                        // and the body is then sent without the fingerprint.
                        JSONObject jsonObject = new JsonBuilder().build();
                        //去掉多余参数
                        jsonObject.remove("useLiteParam");
                        jsonObject.remove("sessionId");
                        jsonObject.remove("deviceInfo");
                        LogUtil.i("Replace DeviceId request add param deviceFingerprint");
                        try {
                            jsonObject.put("deviceFingerprint", BaseData.getNewFp(RegisterActivity.this, true));
                        } catch (JSONException e) {
                            ExceptionUtil.handleException(e, "EP1827");
                        }
                        LogUtil.i("Replace DeviceId request build params end");
                        return jsonObject;
                    }
                }, false, this, new NetCallback<DeviceIdResult>() {
                    @Override
                    public void success(FragmentActivity fa, DeviceIdResult res) {
                        // The stored UUID is replaced, and a data point recording both ids is
                        // sent, only when the server matched a different, non-empty device id; a
                        // null result or equal ids change nothing.
                        if (res != null && !TextUtils.isEmpty(res.matchDevId) && !res.matchDevId.equals(res.devId)) {
                            DevIdWrap.refreshUUID(fa, res.matchDevId);
                            Watch.Builder builder = new SWBuilder();
                            builder.action("NEPDeviceFingerprint")
                                    .extra("devId", res.devId)
                                    .extra("matchDevId", res.matchDevId)
                                    .errorCode("FC0017");
                            PacManHelper.eat(builder.build());
                        }
                    }

                    // An unhandled failure does nothing here; registration goes ahead whatever
                    // this request returns.
                    @Override
                    public void onUnhandledFail(FragmentActivity fa, NewBaseResponse res) {
                    }

                }, 0);
    }

    /**
     * True when the application info marks the app as debuggable; it gates the host check below.
     */
    private boolean isDebugBuild() {
        ApplicationInfo info = this.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initServices() {
        Intent intent = getIntent();
        boolean needForceSyncLowSdkCfg = false;
        boolean needLoading = true;
        // Without an intent the defaults are the same as the controller's: no forced sync, and
        // loading is shown.
        if (intent != null) {
            needForceSyncLowSdkCfg = getIntent().getBooleanExtra("isMustCookie", false);
            needLoading = getIntent().getBooleanExtra("isNeedLoading", true);
        }

        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData demoteCfgData) {
                // When processRuleResult returns true, the host check is skipped entirely.
                if (DemoteCfgData.processRuleResult(RegisterActivity.this, demoteCfgData.hostChecker)) {//不再继续后续操作
                    return;
                }
                // Host checking runs only in debuggable builds.
                if (!isDebugBuild()) return;
                HostChecker.init(getApplicationContext());
                String exceptionInfo = HostChecker.checkHost();
                if (!TextUtils.isEmpty(exceptionInfo)) {//发送 Sentry
                    ExceptionUtil.uploadSentry("EP1819");
                    LogUtil.i("HostCheckerSummary");
                    // The dialog is posted 1.5 s later and shown on whichever activity is current
                    // at that moment, cast to FragmentActivity; its callback ignores the user's
                    // response.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //弹窗
                            LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(null, exceptionInfo, new OnlyMessageFragment.IOnlyMessageCallback() {
                                @Override
                                public void callback(String type, String msg) {
                                }
                            }), "HostChecker", (FragmentActivity) FrameworkActivityManager.getInstance().currentActivity());
                        }
                    }, 1500);
                }
            }
        });

        // dfs重新拿设备指纹并上传
        replaceDeviceId();
        // Q配置预加载
        ConfigQuery.getInstance().preInit();
        SpeedManager.getInstance().initSpeedManagerConfig(getPackageName());
        // Registration reads the bus data stored for the "register" controller and passes the
        // isMustCookie value as the forced low-config sync flag; registerCallback routes the
        // result back to that controller.
        new RegisterDeviceRequest(this, ControllerRouter.getBusByCtrlKey("register"), registerCallback, needForceSyncLowSdkCfg)
                .setNeedLoading(needLoading).execute();// 初始化服务
        ConfigQuery.getInstance().sync(this, new JsonBuilder()
                .addNoSession()
                .build(), new ISyncCallBack() {
            @Override
            public void success(SdkDmConfigs response) {
                //Q配置同步之后触发前哨检测
                StableManager.getInstance().enter(RegisterActivity.this);
            }
        });// Q 配置拉取
        //初始化埋点，上传磁盘落库的埋点
        DATrackUtil.init(this, buildDataCollectInit());
        DataCollect.uploadDiskDps();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back press alone does not close the activity; it reports a user
        // abort to the controller and leaves any further handling to deal.
        DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController
                ("register");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
    }

    @Override
    protected void onCreateSdkActivity(final Bundle savedInstanceState) {
        // Shows a transparent layout, then starts every service from initServices.
        setContentView(R.layout.epaysdk_actv_transparent);
        initServices();
    }

    private DataCollectInit buildDataCollectInit() {
        // When the lookup yields null, the defaults are a batch size of 6 with batch posting off;
        // otherwise both values come from the config.
        DataCollectConfig config = ConfigQuery.getInstance().queryCfg("NEP_Batch_Hubble_Config", new DataCollectConfig());
        int size = 6;
        boolean isEnable = false;
        if (config != null) {
            size = config.size;
            isEnable = config.enableBatchHubblePost;
        }
        // The key string passed is one of two literal names, chosen by the test-URL switch.
        String caApiKey = SdkConfig.isTestUrl() ? "TEST_DATA_COLLECT_APP_KEY" : "PROD_DATA_COLLECT_APP_KEY";
        DataCollectInit init = new DataCollectInit(caApiKey, isEnable, size, SdkDataPointWrapper.class);
        // With SDK logging on, both data collection and the guard library's logger switch to debug
        // output.
        if (SdkConfig.isLogEnable) {
            init.debug(true);
            com.netease.epay.brick.guard.LogUtil.DEBUG_LOG();
            com.netease.epay.brick.guard.LogUtil.openLog();
        }
        return init;
    }
}
