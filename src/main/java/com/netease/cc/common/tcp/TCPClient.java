/*
 * Wraps a native TCP connection behind one lazily created, process-wide instance. Requests are
 * marshalled and sent on a single background thread. Incoming messages come back through dispatch,
 * which passes them to TcpHelper, EventBus subscribers and an optional status handler.
 * connectToHost arms a connect-timeout alarm, and tcpConnectStatusChange cancels it on success. A
 * main-looper heartbeat repeats every 40 seconds once startHeartbeat runs, and stops on disconnect
 * or failure. Sends flagged for file logging leave a template in logManage, keyed by response sid
 * and cid, which writeLog fills in when the reply or its timeout arrives.
 */
package com.netease.cc.common.tcp;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import meltefen.CrashReporter;
import meltefen.ResourceHelper;
import meltefen.AppContextHolder;
import meltefen.DeviceInfo;
import meltefen.StringUtils2;
import meltefen.StringUtil;
import meltefen.NamedThreadFactory;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.event.TcpHeartBeatEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.stetho.TcpInject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TCPClient {

    /**
     * Status codes received by tcpConnectStatusChange; any code other than 0, 1 or 2 is logged as
     * a timeout.
     */
    public static final int TCP_STATUS_CONNECT_SUCCESS = 0;

    public static final int TCP_STATUS_DISCONNECTED = 1;

    public static final int TCP_STATUS_CONNECT_FAIL = 2;

    public static final int TCP_STATUS_CONNECT_TIMEOUT = 3;

    /**
     * Static, yet overwritten by every constructor call; it supplies the context for timeout
     * alarms and network checks.
     */
    public static Context context;

    /**
     * A single worker thread, so sends and queued disconnects run one at a time in submission
     * order.
     */
    public static final ScheduledExecutorService sExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(TCPClient.class.getSimpleName()));

    public static final String TAG = "TCPClient";

    /**
     * Native bridge that also holds the current ip and port read by getIp, getPort and the send
     * log; it is handed this client in the constructor.
     */
    public final TCPNativeInterface tcpInterface;
    public static TCPClient tcpClient;

    public TcpInject tcpInject = null;

    /**
     * Maps a sid to the class passed to registMessageEvent.
     */
    public static Map<Short, Class<?>> eventManage;
    /**
     * Response-log templates keyed by response sid, then cid; every read and write holds the
     * TCPClient class lock.
     */
    public static Map<Short, HashMap<Short, String>> logManage;

    /**
     * Cleared by disconnect and onDestroy; isConnectedAndRegisterDevice needs it together with a
     * live native connection.
     */
    public static volatile boolean tcpConnectAndRegisterDevice = false;

    static {
        try {
            // A load failure is only logged, so later native calls can throw; isConnected catches
            // that and reports false.
            System.loadLibrary("csimpletcp");
        } catch (Throwable e) {
            Log.e(TAG, "System.loadLibrary(\"csimpletcp\") error", e, true);
        }
    }

    public static TCPClient getInstance() {
        return getInstance(AppContextHolder.getApplication());
    }

    /**
     * Builds the instance only on the first call; later calls ignore the context argument and
     * return the same object.
     */
    public static TCPClient getInstance(Context context) {
        if (tcpClient == null) {
            tcpClient = new TCPClient(context);
        }
        return tcpClient;
    }

    /**
     * Bound to the main looper, so the heartbeat task runs on the main thread;
     * removeCallbacksAndMessages(null) clears everything posted here.
     */
    public final Handler tcpHeartBeatHandler = new Handler(Looper.getMainLooper());

    public TcpHostAddressHandler mAddressHandler = null;
    public TcpConnectStatusHandler mTcpConnectHandler = null;

    /**
     * @Description: 主动获取Ip和port,连接TCP.
     */
    public void startConnectTcp(Context context, String mouduleName) {
        // Reads the field once into a local, so a concurrent setHostAddressHandler(null) cannot
        // clear it between the check and the call; with no handler nothing happens.
        TcpHostAddressHandler mAddressHandler = this.mAddressHandler;
        if (mAddressHandler != null) {
            mAddressHandler.fetchHostAddress(context, mouduleName);
        }
    }

    public void setHostAddressHandler(TcpHostAddressHandler h) {
        mAddressHandler = h;
    }

    public void setTcpConnectHandler(TcpConnectStatusHandler e) {
        mTcpConnectHandler = e;
    }

    public TcpInject getTcpInject() {
        return tcpInject;
    }

    /**
     * Also replaces the static context and both static maps, so earlier registrations and pending
     * log templates are dropped, and registers with EventBus so onEvent receives timeouts.
     */
    public TCPClient(Context context) {
        this.context = context;
        this.tcpInterface = new TCPNativeInterface();
        this.tcpInterface.setTCPClient(this);
        this.eventManage = new HashMap<Short, Class<?>>();
        this.logManage = new HashMap<Short, HashMap<Short, String>>();

        // The guard avoids a second EventBus register call, which EventBus rejects for a
        // subscriber already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initTcpHelper();
    }

    private void initTcpHelper() {

        final TCPClient client = this;

        // Routes sends issued through TcpHelper back into this instance's send.
        TcpHelper.getInstance().setTcpHandler(new TcpHelper.TcpHandler() {

            @Override
            public void send(final short sid, final short cid, final short _sid, final short _cid, final JsonData jData, final boolean isTimeOut, final boolean isWriteFile) {
                client.send(sid, cid, _sid, _cid, jData, isTimeOut, isWriteFile);
            }
        });
    }

    public void send(final short sid, final short cid, final short _sid, final short _cid, final JsonData jData, final boolean isTimeOut, final boolean isWriteFile) {
        sendAsync(sid, cid, _sid, _cid, jData, isTimeOut, isWriteFile);
    }

    /**
     * Returns at once; marshalling, sending, arming the timeout and storing the log template all
     * happen later on sExecutor, in that order.
     */
    private void sendAsync(final short sid, final short cid, final short _sid, final short _cid, final JsonData jData, final boolean isTimeOut, final boolean isWriteFile) {
        try {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The header uses the request sid and cid, while _sid and _cid key only
                        // the timeout alarm and the log template, i.e. the expected response.
                        MessageHeader sendMsg = new MessageHeader(sid, cid, 0, jData);
                        String msg = jData.toString();

                        // 支付数据
                        if (sid == 8193) {
                            Log.i("CCPay", String.format("send pay data sid %s, cid %s, data %s", sid, cid, msg), true);
                        }

                        byte[] msgArr = sendMsg.marshal();
                        boolean connected = tcpInterface.isConnected();
                        // Any request other than 6144/105 sent before the connection is up is
                        // dropped with a warning, yet the inject hook, timeout alarm and log
                        // template below still run.
                        if (connected || (sid == 6144 && cid == 105)) {
                            // 如果已经连接 或者是Rc4Key请求则发送该请求
                            tcpInterface.send(msgArr, msgArr.length);
                        } else {
                            Log.w("TCP", String.format("send message before connected, sid %s cid %s", sid, cid), true);
                        }

                        if (tcpInject != null) {
                            tcpInject.send(sendMsg);
                        }

                        //设置超时报警
                        if (isTimeOut) {
                            // The alarm is keyed by the response _sid/_cid; TcpConnectTimeout
                            // gives whitelisted keys 5 s and others the stored preference.
                            TcpConnectTimeout.start(TCPClient.context, _sid, _cid, msg);
                        }

                        //写入特定接口请求日志
                        if (isWriteFile) {
                            // The %1$s and %2$s placeholders stay literal here and are replaced in
                            // writeLog by the time and the reply body or timeout marker; only the
                            // low 12 bits of _sid/_cid are printed, e.g. 8193 (0x2001) & 0x0fff
                            // gives 1.
                            String formatLog = String.format("resp_time=[%s] urs=[%s] sn=[%s]"
                                            + " os_type=[%s] server=[%s] port=[%s] sid=[%s] cid=[%s] req=[%s]"
                                            + " resp=[%s] network=[%s] dev_type=[%s] deviceName=[%s]",
                                    "%1$s", UserConfig.getUserUID(),
                                    AppConfig.getDeviceSN(), "1", tcpInterface.ip, "" + tcpInterface.port,
                                    "" + (_sid & 0x0fff), "" + (_cid & 0x0fff), msg, "%2$s",
                                    ResourceHelper.networkType, Build.MODEL, DeviceInfo.getDeviceModel()
                            );

                            // A later send with the same response keys overwrites the earlier
                            // template.
                            synchronized (TCPClient.class) {
                                if (logManage.containsKey(_sid)) {
                                    HashMap<Short, String> maps = logManage.get(_sid);
                                    if (maps != null) {
                                        maps.put(_cid, formatLog);
                                    }
                                } else {
                                    HashMap<Short, String> maps = new HashMap<Short, String>();
                                    maps.put(_cid, formatLog);
                                    logManage.put(_sid, maps);
                                }
                            }
                        }

                    } catch (Throwable e) {
                        Log.e("TCP", "SEND DATA ERROR sid " + sid + " cid " + cid, e, true);
                    } finally {
                        // jData is recycled after every attempt, including failures, so callers
                        // must not touch it after send; msg was already taken as a string above.
                        JsonData.recycle(jData);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "mResourcePool.execute(runnable) exception!", e, true);
        }
    }

    /**
     * 记录接口响应信息日志 tcp调用log关键字
     *
     * @param sid
     * @param cid
     * @param jsonData
     * @param timeout  默认false，发生timeout时为true
     */
    private void writeLog(short sid, short cid, JsonData jsonData, boolean timeout) {
        // Reads the template under the class lock and formats outside it. A timeout logs an error.
        // A reply logs only when result is not 0, and a missing result counts as -1, so successful
        // replies leave no line. The template stays in logManage afterwards.
        String log;
        synchronized (TCPClient.class) {
            if (!logManage.containsKey(sid)) {
                return;
            }
            HashMap<Short, String> maps = logManage.get(sid);
            if (maps == null || !maps.containsKey(cid)) {
                return;
            }
            log = maps.get(cid);
        }
        if (StringUtil.isNotEmptyOrNull(log)) {
            long utcTime = System.currentTimeMillis();
            String timeString = ResourceHelper.getDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(utcTime));
            if (timeout) {
                Log.e("TCP", log.replace("%1$s", timeString).replace("%2$s", "error=timeout;"), true);
            } else {
                // jsonData is read only in this branch, which is why onEvent can pass null.
                if (jsonData.mJsonData.optInt("result", -1) != 0) {
                    Log.d("TCP", log.replace("%1$s", timeString).replace("%2$s", jsonData.toString()), false);
                }
            }
        }
    }

    /**
     * Returns 0 for every sid and cid.
     */
    public int getPriority(short sid, short cid) {
        return 0;
    }

    public void registMessageEvent(short sid, Class<?> clazz) {
        eventManage.put(sid, clazz);
    }


    /**
     * Does nothing when already connected. It stores ip and port before connecting so that getIp
     * and the send log see them. The 10 s connect alarm is armed only when the network is up, and
     * the handler is then told the connect began.
     */
    public void connectToHost(String ip, int port, int handle) {
        if (!isConnected()) {
            try {
                Log.i("TAG_CONNECT", "开始建立TCP连接,ip:" + ip + ",port:" + port, false);
                this.tcpInterface.ip = ip;
                this.tcpInterface.port = port;
                this.tcpInterface.connect(ip, port, handle);
                if (tcpInject != null) {
                    tcpInject.setServer(ip, port);
                }

                if (ResourceHelper.isNetworkAvailable(context)) {
                    Log.i("TAG_CONNECT", "当前网络正常，启动TCP连接定时器,默认10秒", false);
                    // cancelAll clears every pending request alarm as well, not just an earlier
                    // connect alarm, before the whitelisted 0/0 connect alarm is armed.
                    TcpConnectTimeout.cancelAll(context);
                    TcpConnectTimeout.start(context, 0, 0, JsonData.obtain().toString());
                }
                if (mTcpConnectHandler != null) {
                    mTcpConnectHandler.onTcpConnectBegan();
                }
            } catch (Throwable e) {
                Log.e("TAG_CONNECT", "connectTCP error", e, true);
            }
        }
    }

    /**
     * The heartbeat and registration flag are cleared right away on the caller's thread, while the
     * native disconnect is queued behind any pending sends on sExecutor.
     */
    public void disconnect(final String desc) {
        removeHeartbeatRunnable();
        Application application = AppContextHolder.getApplication();
        CrashReporter.reportTcpDisconnect(application, tcpInterface.ip, tcpInterface.port, desc);
        tcpConnectAndRegisterDevice = false;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tcpInterface.disconnect();
                    Log.i("TAG_CONNECT", "tcpclient disconnect desc =" + desc, true);
                } catch (Throwable e) {
                    Log.e("TAG_CONNECT", StringUtils2.newBuilder(" disconnect() error desc =").append(desc).toString(), e, true);
                }
            }
        });
    }

    public boolean isConnected() {
        try {
            // Native errors such as a missing library are reported as not connected.
            return tcpInterface.isConnected();
        } catch (Throwable e) {
            Log.e("TAG_CONNECT", " isConnected() error", e, true);
        }
        return false;
    }

    public boolean isConnectedAndRegisterDevice() {
        return isConnected() && tcpConnectAndRegisterDevice;
    }

    public String getIp() {
        return this.tcpInterface.ip;
    }

    public int getPort() {
        return this.tcpInterface.port;
    }

    public String getTcpServerName() {
        return tcpInterface.ip + ":" + tcpInterface.port;
    }

    /**
     * Runs TcpHelper first, then an ActEvent only if something subscribes, then the response log,
     * then the status handler; an exception from TcpHelper reaches the caller and skips the later
     * steps.
     */
    public void dispatch(short sid, short cid, JsonData jdata) throws Throwable {

        TcpHelper.getInstance().processTcpRecv(sid, cid, jdata);

        ActEvent e = new ActEvent(sid, cid, jdata);
        if (EventBus.getDefault().hasSubscriberForEvent(ActEvent.class)) {
            EventBus.getDefault().post(e);
        }
        writeLog(sid, cid, jdata, false);
        TcpConnectStatusHandler mTcpConnectHandler = this.mTcpConnectHandler;
        if (mTcpConnectHandler != null) {
            mTcpConnectHandler.onDispatchMessage(sid, cid, jdata);
        }

    }

    /**
     * Acts on the static instance, so calling it through any reference tears down the singleton;
     * the next getInstance builds a fresh client.
     */
    public void onDestroy() {
        if (this.tcpClient != null) {
            ResourceHelper.release(this.tcpClient);
            tcpHeartBeatHandler.removeCallbacksAndMessages(null);
            this.tcpClient.disconnect("【销毁】断开tcp连接");
            tcpConnectAndRegisterDevice = false;
            this.tcpClient = null;
        }
    }

    /**
     * Re-posts itself after each run, so one post from startHeartbeat yields a beat every 40 s
     * until the handler's callbacks are removed.
     */
    public final Runnable sendHeartbeatTask = new Runnable() {
        @Override
        public void run() {

            sendHeartbeat();
            EventBus.getDefault().post(new TcpHeartBeatEvent());
            //发送心跳 保持tcp长连接状态,心跳间隔40秒
            tcpHeartBeatHandler.postDelayed(this, 40 * 1000L);
        }
    };

    public void sendHeartbeat() {
        Log.i("TAG_CONNECT", "发送心跳", true);
        // Heartbeat 6144/5 arms a timeout alarm, whitelisted at 5 s, and writes no file log.
        send((short) 6144, (short) 5, (short) 6144, (short) 5, JsonData.obtain(), true, false);
    }

    public void startHeartbeat() {
        // Clearing earlier posts first keeps repeated calls from stacking several heartbeat loops;
        // the first beat goes out right away.
        tcpHeartBeatHandler.removeCallbacksAndMessages(null);
        tcpHeartBeatHandler.post(sendHeartbeatTask);
    }

    public void removeHeartbeatRunnable() {
        tcpHeartBeatHandler.removeCallbacksAndMessages(null);
    }

    public void setRc4Key(String rc4Key) {
        // 每个字符减1得到真实的key
        StringBuilder realKey = new StringBuilder();
        // Subtracts one from each UTF-16 code unit, e.g. 'b' becomes 'a'; a char of value 0 wraps
        // to 0xFFFF. getBytes then uses the platform default charset.
        for (int i = 0; i < rc4Key.length(); i++) {
            int v = rc4Key.charAt(i) - 1;
            realKey.append((char) v);
        }
        byte[] key = realKey.toString().getBytes();
        tcpInterface.setRc4Key(key, key.length);
    }

    /**
     * Success cancels only the 0/0 connect alarm, and every other code stops the heartbeat; the
     * status handler is told in all cases.
     */
    public void tcpConnectStatusChange(int statusCode, int what, int handle) {
        if (statusCode == TCP_STATUS_CONNECT_SUCCESS) {
            // 成功建立连接
            Log.i("TAG_CONNECT", "TCP连接成功,取消TCP连接定时器", true);
            TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(0, 0, context);
        } else {
            if (statusCode == TCP_STATUS_DISCONNECTED) {
                Log.i("TAG_CONNECT", StringUtils2.newBuilder("TCP连接断开,当前网络环境:").
                        append(ResourceHelper.isNetworkAvailable(context)).toString(), true);
            } else if (statusCode == TCP_STATUS_CONNECT_FAIL) {
                Log.i("TAG_CONNECT", StringUtils2.newBuilder("TCP连接失败,当前网络环境:").
                        append(ResourceHelper.isNetworkAvailable(context)).toString(), true);
            } else {
                Log.i("TAG_CONNECT", StringUtils2.newBuilder("TCP连接超时,当前网络环境:").
                        append(ResourceHelper.isNetworkAvailable(context)).toString(), true);
            }
            removeHeartbeatRunnable();
        }
        TcpConnectStatusHandler mTcpConnectHandler = this.mTcpConnectHandler;
        if (mTcpConnectHandler != null) {
            mTcpConnectHandler.onTcpConnectStatusChanged(statusCode, what, handle);
        }
    }


    /**
     * BACKGROUND mode keeps the log lookup off the posting main thread; the int ids are narrowed
     * to short to match logManage keys, so values above 32767 wrap negative.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent e) {
        short sid = (short) e.sid;
        short cid = (short) e.cid;
        writeLog(sid, cid, null, true);
    }

    /**
     * Callbacks run on whatever thread calls connectToHost, dispatch or tcpConnectStatusChange.
     */
    public interface TcpConnectStatusHandler {
        void onDispatchMessage(short sid, short cid, JsonData data);

        void onTcpConnectBegan();

        void onTcpConnectStatusChanged(int statusCode, int what, int handle);
    }

    // 提供TCP连接所需的地址
    public interface TcpHostAddressHandler {
        void fetchHostAddress(Context context, String moduleName);
    }

}
