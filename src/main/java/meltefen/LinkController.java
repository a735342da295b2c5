package meltefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Process-wide owner of the TCP link: registers the device once connected, watches heartbeats and
 * schedules reconnects after failures.
 */
public class LinkController implements TCPClient.TcpConnectStatusHandler {
    public static LinkController instance = null;
    public final BNetworkTester dispatchState = new BNetworkTester();
    public Runnable reConnectTcp = new ReconnectTcpRunnable(this);
    public long mLastReconnectTcp = 0L;
    public Runnable runTaskCheckHeartBeat = new NetworkReconnectTask(this);
    public EffectDialog reloginRequestHandler = null;
    public long timeConnectTcpSucceed = 0L;
    public boolean isFirstReloadConnectTcpFailed = true;
    public BroadcastReceiver receiver;

    public TcpResponseHandler tcpResponseHandler = new RegisterDeviceResponseHandler(this);

    /**
     * Registering here ties receiver and handlers to the singleton, so a second instance would
     * double every callback.
     */
    public LinkController() {
        if (receiver == null) {
            receiver = new TcpReconnectReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.netease.cc.tcp.re-connect");
            // Without a context the reconnect broadcast is never received; only the other
            // reconnect paths remain.
            if (AppContextHolder.getContext() != null)
                AppContextHolder.getContext().registerReceiver(receiver, filter);
        }

        ResourceHelper.register(this);
        // Registration replies arrive on sid 6144, cid 105, the same pair the registration request
        // is sent with.
        TcpHelper.getInstance().recvBroadcast("TAG_TCP_CONNECT", (short) 6144, (short) 105, true, this.tcpResponseHandler);

        TCPClient.getInstance().setTcpConnectHandler(this);
        if (TcpHostManager.instance == null) {
            TcpHostManager.instance = new TcpHostManager();
        }
        TCPClient.getInstance().setHostAddressHandler(TcpHostManager.instance);
    }

    /**
     * Double-checked creation under the class lock so concurrent first calls build only one
     * controller.
     */
    public static LinkController getInstance() {
        if (instance == null) {
            synchronized (LinkController.class) {
                if (instance == null) {
                    instance = new LinkController();
                    Log.i("TAG_CONNECT", "link controller initialized", true);
                }
            }
        }
        return instance;
    }

    /**
     * A null payload means no usable registration reply, so the connection is not marked as
     * registered.
     */
    public final void onConnectSuccess(JSONObject data) {
        if (data == null)
            return;
        TCPClient.tcpConnectAndRegisterDevice = true;
        Log.i("TAG_CONNECT", "TCP连接建立成功，启动心跳连接", true);
        TCPClient.getInstance(AppContextHolder.getContext()).startHeartbeat();
        Log.i("TAG_CONNECT", "发送TCP连接成功通知", true);
        UserInfoController.getInstance().registerBroadcasts();
        LoginManager.getInstance().stopLoginTasks();
        AppConfig.setClientIp(data.optString("client_ip"));
        Log.d("PUSH", "tcp_regist_device", false);
    }

    @Override
    public void onDispatchMessage(short sid, short cid, JsonData data) {
        // The 6144/5 pair is only logged as the heartbeat reply; like every other message it still
        // clears a running test below.
        if (sid == 6144 && cid == 5) {
            Log.i("TAG_CONNECT", "收到心跳返回", true);
        }
        // Any inbound message while a test is running counts as the link working, so the test ends
        // and is reported.
        synchronized (this.dispatchState) {
            if (this.dispatchState.testing) {
                Log.i("TAG_CONNECT", ("dispatch sid: " + sid) + " cid: " + cid, false);
                this.dispatchState.reset();
                CrashReporter.reportTcpTestResult(AppContextHolder.getContext(), TCPClient.getInstance().getIp(), TCPClient.getInstance().getPort(), false);
            }
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent event) {
        // A timed-out device registration (sid 0, cid 105) forces a full disconnect and reconnect;
        // other timeouts go to the tester.
        if ((event.sid == 0) && (105 == event.cid)) {
            Log.e("TAG_CONNECT", "TCPTimeoutEvent sid: " + event.sid + " cid: " + event.cid, true);
            TCPClient.getInstance(AppContextHolder.getContext()).disconnect("【注册设备】超时-断开tcp连接");
            TCPClient.getInstance().startConnectTcp(AppContextHolder.getContext(), "reg device timeout");
        } else {
            this.dispatchState.onTimeout(event);
        }
    }


    @Override
    public void onTcpConnectBegan() {
        CrashReporter.reportTcpConnectBegan(AppContextHolder.getContext(),
                TCPClient.getInstance().getIp(),
                TCPClient.getInstance().getPort(), 0, "back_" + ScreenCaptureManager.INSTANCE.recording);
    }

    @Override
    public void onTcpConnectStatusChanged(int status, int resultcode, int error_code) {
        Log.i("TAG_CONNECT", "TCP连接状态改变:" + status, true);
        // Status 0 is treated as connected: the device must register before the link is usable.
        if (status == 0) {
            Log.i("TAG_CONNECT", "获取服务端Rc4Key并注册设备", true);
            JsonData jsonData = JsonData.obtain();
            Context context = AppContextHolder.getContext();
            String appId = ScreenCaptureManager.INSTANCE.appId;
            String productName = ScreenCaptureManager.INSTANCE.productName;
            String sdkName = ScreenCaptureManager.INSTANCE.sdkName;
            try {
                String deviceSN = AppConfig.getDeviceSN();
                String deviceMAC = AppConfig.getDeviceMAC();
                jsonData.mJsonData.put("sn", deviceSN);
                jsonData.mJsonData.put("mac", deviceMAC);
                Log.d("RandomUUID", "sn: " + deviceSN + "  mac: " + deviceMAC, false);
                jsonData.mJsonData.put("platform", productName);
                jsonData.mJsonData.put("dev_type", Build.MODEL);
                jsonData.mJsonData.put("os_type", "1");
                jsonData.mJsonData.put("os_ver", Build.VERSION.SDK_INT);
                // The phone number, app version and status are sent as fixed values, not read from
                // the device.
                jsonData.mJsonData.put("phone_num", "13100000001");
                jsonData.mJsonData.put("app_version", "0.0.1");
                jsonData.mJsonData.put("device_token", deviceSN);
                jsonData.mJsonData.put("ipinfo", TcpHostManager.lbsIpInfo);
                jsonData.mJsonData.put("udid", DeviceInfo.getDeviceIdentifier(context));
                jsonData.mJsonData.put("status", "-2");
                jsonData.mJsonData.put("clienttype", appId);
                jsonData.mJsonData.put("isp", DeviceInfo.getIsp(context));
                // CPU name from the first line of /proc/cpuinfo
                String cpuName;
                try {
                    // Takes the text after the first colon on the first line; a line without one
                    // throws, which the outer catch turns into a skipped registration.
                    FileReader reader = new FileReader("/proc/cpuinfo");
                    cpuName = new BufferedReader(reader).readLine().split(":\\s+", 2)[1];
                } catch (FileNotFoundException e) {
                    CLog.e("DeviceInfo", e);
                    cpuName = null;
                } catch (IOException e) {
                    CLog.e("DeviceInfo", e);
                    cpuName = null;
                }
                int cpuCount;
                try {
                    // A null listing or filter failure falls back to one CPU.
                    cpuCount = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter()).length;
                } catch (Exception e) {
                    CLog.e("DeviceInfo", e);
                    cpuCount = 1;
                }
                String deviceModel = StringUtil.join(new String[]{Build.MANUFACTURER, "#", Build.MODEL, "#", cpuName, "#", String.valueOf(cpuCount), "#", DeviceInfo.getHardwareInfo(), "#", AppConfig.getSystemGpuRenderer()});
                jsonData.mJsonData.put("device_model", deviceModel);
                jsonData.mJsonData.put("device_height", DeviceInfo.getScreenHeight(context));
                jsonData.mJsonData.put("device_width", DeviceInfo.getScreenWidth(context));
                jsonData.mJsonData.put("os_name", "android");
                jsonData.mJsonData.put("network", ResourceHelper.getNetworkType(context));
                jsonData.mJsonData.put("app_channel", sdkName);
                // This overwrites the udid put earlier, so the android_id is what gets sent.
                jsonData.mJsonData.put("udid", Settings.Secure.getString(context.getContentResolver(), "android_id"));
                jsonData.mJsonData.put("unisdk_device_id", DeviceInfo.getDeviceIdentifier(context));
                TCPClient.getInstance().send((short) 6144, (short) 105, (short) 6144, (short) 105, jsonData, true, true);
                Log.i("TAG_CONNECT", "注册设备信息" + jsonData.mJsonData.toString(), true);
                Log.i(FragmentTags.tagChannel, "渠道信息：" + productName, true);
            } catch (Exception e) {
                Log.e("LinkController", "sendRc4RequestAndRegisterDevice error", e, true);
            }
            String dispatchMode = dispatchState.testing ? "testing" : "normal";
            CrashReporter.reportTcpConnected(AppContextHolder.getContext(),
                    TCPClient.getInstance().getIp(),
                    TCPClient.getInstance().getPort(),
                    status, "back_" + ScreenCaptureManager.INSTANCE.recording, dispatchMode);

        } else {
            String statusInfo = "status=" + status +
                    " error=" + resultcode +
                    " errcode=" + error_code;
            CrashReporter.reportTcpConnectFailed(AppContextHolder.getContext(),
                    TCPClient.getInstance().getIp(),
                    TCPClient.getInstance().getPort(), statusInfo, "back_" + ScreenCaptureManager.INSTANCE.recording,
                    TCPClient.getInstance().isConnected());
            // Removing first keeps at most one pending reconnect, so repeated failures don't stack
            // retries.
            AppContextHolder.getMainHandler().removeCallbacks(reConnectTcp);
            AppContextHolder.getMainHandler().postDelayed(reConnectTcp, 2000L);
        }

        dispatchState.reset();

        if (status != 0) {
            LoginManager.getInstance().setLoggedIn(TCPClient.getInstance().isConnected());
            // The heartbeat check is scheduled at most once per 30 seconds of failures, and only
            // while the app wants a connection.
            if (System.currentTimeMillis() - mLastReconnectTcp >= 30000L && AppStateTracker.getInstance().shouldKeepConnection()) {
                AppContextHolder.getMainHandler().postDelayed(this.runTaskCheckHeartBeat, 10000L);
                mLastReconnectTcp = System.currentTimeMillis();
            }
        } else {
            // A successful connect cancels any pending heartbeat check.
            AppContextHolder.getMainHandler().removeCallbacks(this.runTaskCheckHeartBeat);
        }

        if (status == 0) {
            timeConnectTcpSucceed = System.currentTimeMillis();
        } else {
            // Status 1 within 3 seconds of the last success is reported as a fast disconnect; the
            // flag marks only the first such report.
            if (status == 1 && System.currentTimeMillis() - timeConnectTcpSucceed <= 3000L) {
                CrashReporter.reportFastDisconnect(isFirstReloadConnectTcpFailed);
                isFirstReloadConnectTcpFailed = false;
            }
        }

    }

    public final void handleRegisterDeviceFailed(JSONObject data) {
        if (data == null)
            return;

        Log.i("TAG_CONNECT", StringUtils2.newBuilder("handleRegisterDeviceFailed：").append(data.toString()).toString(), true);
        // Handled on the main handler so the runnable can touch UI.
        AppContextHolder.getMainHandler().post(new BlacklistTipRunnable(this, data));
    }

    public void checkTcpConnectState(String origin) {
        boolean isConnected = TCPClient.getInstance(AppContextHolder.getContext()).isConnected();
        Log.i("TAG_CONNECT", "检查当前连接状态 " + isConnected + " from " + origin, true);
        // Reconnects only when disconnected and a connection is still wanted, so calling this
        // repeatedly is harmless.
        if (!isConnected && AppStateTracker.getInstance().shouldKeepConnection()) {
            Log.i("TAG_CONNECT", "checkTcpConnectState reconnect tcp", true);
            TCPClient.getInstance().startConnectTcp(AppContextHolder.getContext(), "checkTcpConnectState " + origin);
        }
    }

    public void fetchHostIp(List<String> hosts) {
        JsonData jsonData = JsonData.obtain();

        try {
            jsonData.mJsonData.put("hosts", hosts);
            TCPClient.getInstance().send((short) 6144, (short) 100, (short) 6144, (short) 100, jsonData, false, true);
            Log.i("HttpDNS", "fetchHostIp " + jsonData.toString(), true);
        } catch (Exception e) {
            Log.e("LinkController", "fetchHostIp error", e, true);
        }
    }

}
