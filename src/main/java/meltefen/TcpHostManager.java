/*
 * Chooses the TCP host and port and starts the connection. requestHostAddress launches an LBS
 * request on the thread pool, throttled by a flag and a timestamp. handleLbsResponse stores the
 * returned addresses by index in the LBS shared preferences, records the ipinfo string and reports
 * the gdpr_notify state. connect then picks a debug override, a stored address or the HostConfig
 * default and hands it to TCPClient. All state is static, so every caller shares the same host,
 * port, index and throttle.
 */
package meltefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.LbsConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpHostManager implements TCPClient.TcpHostAddressHandler {
    public static TcpHostManager instance;
    public static String host = HostConfig.host;
    public static int port = HostConfig.port;
    public static String lbsIpInfo;
    public static int lbsIndex = 0;
    public static boolean connecting;
    public static long connectStartTime;

    static {
        lbsIpInfo = "";
        connecting = false;
        connectStartTime = 0;
    }

    @Override // com.netease.cc.common.tcp.TCPClient.TcpHostAddressHandler
    public void fetchHostAddress(Context cxt, final String caller) {
        requestHostAddress(cxt, caller);
    }

    public static void requestHostAddress(Context cxt, String caller) {
        long t = System.currentTimeMillis();
        Log.i("TAG_CONNECT", StringUtils2.newBuilder("").append(isOverseas()).append(", connecting ").append(connecting).append(", timestamp ").append(connectStartTime).append(", current ").append(t).append(", from ").append(caller).toString(), true);
        // Example: while connecting is true, a call 1500 ms after the previous start is ignored; a
        // call at 2000 ms or later starts a new request.
        if (!connecting || t - connectStartTime >= 2000) {
            connecting = true;
            connectStartTime = t;
            // Clearing lbsIpInfo makes isOverseas false until a response sets it again.
            lbsIpInfo = "";
            ThreadPool2.execute(new LbsRequestTask(cxt));
        }
    }

    public static void handleLbsResponse(Context context, String rsData) {
        try {
            JSONObject rsJO = new JSONObject(rsData);
            // Only code 0 is handled. A malformed body, or a missing "code" or "data", throws
            // JSONException, which is logged and swallowed.
            if (rsJO.getInt("code") == 0) {
                SharedPreferences spf = LbsConfig.getSharedPref();
                JSONArray dataAry = rsJO.getJSONArray("data");
                int cl = dataAry.length();
                // Old addresses are cleared only when the new list is non-empty; an empty array
                // keeps the previous set and count.
                if (cl > 0) {
                    LbsConfig.clear();
                    LbsConfig.setLbsResult(cl);
                    for (int i = 0; i < cl; i++) {
                        String d = dataAry.getString(i);
                        Log.i("TAG_CONNECT", StringUtils2.newBuilder("服务端LBS地址：").append(i).append("<==>").append(d).toString(), true);
                        // Each address is stored under its index as the key "0", "1" and so on,
                        // which is how connect reads it back.
                        spf.edit().putString(String.valueOf(i), d).commit();
                    }
                }
                lbsIpInfo = rsJO.optString("ipinfo", "");
                LbsConfig.setLbsIpInfo(lbsIpInfo);
                Log.i("TAG_CONNECT", StringUtils2.newBuilder("LBS返回，海外用户？").append(isOverseas()).append(", IPINFO：").append(lbsIpInfo).toString(), true);
                int gdprState = rsJO.optInt("gdpr_notify");
                // The notifier singleton is created on first use.
                if (ConnectionEventNotifier.instance == null) {
                    ConnectionEventNotifier.instance = new ConnectionEventNotifier();
                }
                ConnectionEventNotifier.instance.onStateChanged(gdprState);
            }
        } catch (JSONException e) {
            CLog.e("", e.toString());
        }
    }

    public static void useDefaultAddress() {
        host = HostConfig.getHost();
        port = HostConfig.port;
        Log.i("TAG_CONNECT", StringUtils2.newBuilder("").append(host).append(":").append(port).append("").toString(), true);
    }

    /**
     * Collects device details for the connection: serial, network type code, timezone, model, OS
     * version and a fixed app version.
     */
    public static Map buildConnectParams(Context context) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("", AppConfig.getDeviceSN());
        // 3 remains when there is no telephony service, no IMSI, or no matching operator name or
        // prefix.
        int netowrkType = 3;
        String imsi = DeviceInfo.getImsi(context);
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (mTelephonyManager != null) {
            String network = mTelephonyManager.getSimOperatorName();
            if (StringUtil.isNotEmptyOrNull(imsi)) {
                // Groups are checked in order and the first match wins, giving 0, 1 or 2.
                if (network.contains("") || imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                    netowrkType = 0;
                } else if (network.contains("") || imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                    netowrkType = 1;
                } else if (network.contains("") || imsi.startsWith("46001") || imsi.startsWith("46006")) {
                    netowrkType = 2;
                }
            }
        }
        requestParams.put("", String.valueOf(netowrkType));
        TimeZone timeZone = TimeZone.getDefault();
        // Converts the raw offset from milliseconds to whole hours, truncating toward zero. For
        // example, 19800000 ms gives 5, and -18000000 ms gives -5, written as a sign plus its
        // absolute value.
        int source = timeZone.getRawOffset() / 1000 / 60 / 60;
        requestParams.put("deviceinfo", String.format("", source >= 0 ? "+" : "-", Integer.valueOf(Math.abs(source)), timeZone.getID()));
        String devicetype = DeviceInfo.getDeviceModel();
        if (StringUtil.isNotEmptyOrNull(devicetype)) {
            // Spaces become underscores, so "Model X1" is sent as "Model_X1".
            requestParams.put("dev_type", devicetype.replaceAll(" ", "_"));
        }
        String osVersion = Build.VERSION.RELEASE;
        if (StringUtil.isNotEmptyOrNull(osVersion)) {
            requestParams.put("os_version", osVersion.replaceAll(" ", "_"));
        }
        requestParams.put("app_version", "0.0.1");
        return requestParams;
    }

    public static void connect(Context context) {
        SharedPreferences sharedPref = LbsConfig.getSharedPref();
        int lbsResult = LbsConfig.getLbsResult();
        Log.i("TAG_CONNECT", "初始化TCP完成,准备建立TCP连接，LBS地址组:" + lbsResult, true);
        // A debug override takes precedence over both the LBS addresses and the default.
        if (AppConfig.isOpenDebugTcpConnect(context)) {
            String ip = AppConfig.getDebugTcpConnectIp(context);
            int debugPort = AppConfig.getDebugTcpConnectPort(context);
            host = ip;
            port = debugPort;
            Log.i("TAG_CONNECT", "本地开启连接指定的mobilelink功能 尝试建立TCP连接 ===" + ip + ":" + debugPort, true);
        } else {
            if (lbsResult > 0) {
                // Overseas users walk the stored addresses in order; everyone else gets a random
                // one.
                if (isOverseas()) {
                    // Once every index has been tried, the index resets and a new LBS request is
                    // made, and this call returns without connecting. For example, with 3
                    // addresses, indexes 0, 1 and 2 are used, then the fourth call re-requests.
                    if (lbsIndex >= lbsResult) {
                        Log.i("TAG_CONNECT", "海外用户，所有地址已连接过，重新请求LBS", true);
                        lbsIndex = 0;
                        lbsIpInfo = "";
                        requestHostAddress(context, "connect tried all");
                        return;
                    }
                    if (lbsIndex < lbsResult && lbsIndex >= 0) {
                        String ad = sharedPref.getString(String.valueOf(lbsIndex), "");
                        if (StringUtil.isNotEmptyOrNull(ad) && ad.contains(":")) {
                            Log.i("TAG_CONNECT", StringUtils2.newBuilder("").append(lbsIndex).append("个TCP连接地址组：").append(ad).append("").toString(), true);
                            String[] addr = ad.split(":");
                            host = addr[0];
                            port = StringUtil.parseIntSafe(addr[1]);
                            // The index advances only after a well-formed address, so the next
                            // connect call tries the following one.
                            lbsIndex++;
                        } else {
                            useDefaultAddress();
                        }
                    } else {
                        useDefaultAddress();
                    }
                } else {
                    // Picks a random index from 0 to lbsResult minus 1. nextInt can be negative
                    // and % keeps the sign, so abs is applied: -7 % 3 is -1, which becomes 1.
                    int rn = Math.abs(new Random().nextInt() % lbsResult);
                    String ad = sharedPref.getString(String.valueOf(rn), "");
                    // An empty entry, or one without ":", falls back to the default address.
                    if (StringUtil.isNotEmptyOrNull(ad) && ad.contains(":")) {
                        Log.i("TAG_CONNECT", "" + ad + "", true);
                        String[] hostAndPort = ad.split(":");
                        host = hostAndPort[0];
                        port = StringUtil.parseIntSafe(hostAndPort[1]);
                        lbsIpInfo = LbsConfig.getLbsIpInfo();
                    } else {
                        useDefaultAddress();
                    }
                }
            } else {
                useDefaultAddress();
            }
            Log.i("TAG_CONNECT", StringUtils2.newBuilder("").append(host).append(":").append(port).toString(), true);
        }
        TCPClient.getInstance(AppContextHolder.getContext()).connectToHost(host, port, 2);
    }

    public static boolean isOverseas() {
        // Any non-empty ipinfo from the LBS response marks the user as overseas.
        return !"".equals(lbsIpInfo);
    }
}
