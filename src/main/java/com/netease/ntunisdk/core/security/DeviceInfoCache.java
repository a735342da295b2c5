/*
 * Supplies device identifiers (IMEI, MAC address, build serial and a hashed UDID) and network
 * state. It prefers an optional device-info module reached through ModulesManager's mpay
 * deviceInfo function, and otherwise reads system APIs. Which source is used is decided once, when
 * the class loads, and stored in deviceInfoSdkExist. Module answers are fetched on every call,
 * while locally read identifiers are kept in static fields. NetworkInfo parses the module's JSON
 * replies, and the NetworkManager singleton subscribes to the same module's callbacks to tell
 * registered listeners about connection changes.
 */
package com.netease.ntunisdk.core.security;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.others.Utils;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class DeviceInfoCache {

    // 网络相关常量
    public static final String MODULE_NOT_EXIST = "";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_UNKNOWN = "unknown";
    public static final int INT_TYPE_NONE = -1;

    /**
     * Filled only on the local path; these are static, so there is one value per process.
     */
    private static String cachedImei;
    private static String cachedMacAddr;
    private static String cachedUdid;
    private static final boolean deviceInfoSdkExist;
    
    static {
        // Runs once at class load. The module counts as present only if the ModulesManager class
        // is installed and a getUDID query returns something other than MODULE_NOT_EXIST. A query
        // that throws also gets that same string from getDeviceInfo, so failure counts as absent.
        // The short-circuit skips the query when the class is missing.
        deviceInfoSdkExist = isModulesManagerExist() && !MODULE_NOT_EXIST.equals(getDeviceInfo("getUDID"));
    }

    /**
     * Build.getSerial needs READ_PHONE_STATE. Without it, or if the call throws, null is returned.
     */
    private static String readSerial(Context context) {
        try {
            if (Utils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return Build.getSerial();
            }
        } catch (Exception ignored) {
        }
        
        return null;
    }

    /**
     * Sends {"methodId": methodId} to the mpay module's deviceInfo function and returns its reply
     * string. Any exception is logged and yields the same string as MODULE_NOT_EXIST.
     */
    private static String getDeviceInfo(String methodId) {
        String ret = "";
        try {
            JSONObject config = new JSONObject();
            config.put("methodId", methodId);
            ret = ModulesManager.getInst().extendFunc("mpay", "deviceInfo", config.toString());
            LoggingCore.detail("DeviceInfoCache getDeviceInfo: " + methodId + " " + ret);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
            ret = "";
        }
        return ret;
    }
    
    /**
     * Never returns null: a missing permission, a null device id or an exception all give "".
     */
    private static String readImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Utils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                LoggingCore.detail("DeviceInfoCache getIMEIImpl from System API");
                imei = telephonyManager.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
            }
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
        return (imei != null) ? imei : "";
    }

    /**
     * Reads the serial through readSerial on API 28 and later, and from Build.SERIAL before that.
     * It then discards values that are too short or made only of zeros: for example "12345" (5
     * characters) and "0000000000" both become null, while "A1B2C3D4E5" is kept.
     */
    public static String getBuildSerial(Context context) {
        String serial;
        if (Build.VERSION.SDK_INT >= 28) {
            serial = readSerial(context);
        } else {
            serial = Build.SERIAL;
        }
        
        if (serial != null) {
            if (serial.length() < 10) {
                serial = null;
            } else {
                // Removing every 0 leaves nothing only when the serial is all zeros.
                if (serial.replace("0", "").equals("")) {
                    serial = null;
                }
            }
        }
        return serial;
    }

    // 获取 IMEI 号
    public static String getIMEI(Context context) {
        // The module path asks the module on every call and caches nothing.
        if (deviceInfoSdkExist) {
            return getDeviceInfo("getImei");
        } else {
            // readImei never returns null, so the first result is kept for the life of the
            // process, even when it came back empty, for example for lack of permission.
            if (cachedImei == null) {
                LoggingCore.detail("DeviceInfoCache getIMEI");
                cachedImei = readImei(context);
            }
            return cachedImei;
        }
    }

    // 返回 null 表示获取失败
    public static String getMacAddr(Context context) {
        if (deviceInfoSdkExist) {
            return getDeviceInfo("getMacAddress");
        } else {
            if (cachedMacAddr == null) {
                LoggingCore.detail("DeviceInfoCache getMacAddr");
                String macAddr = null;
                // The local path reads the MAC only below API 23. On later versions macAddr stays
                // null, so the cache stays unset and each call repeats this check.
                if (Build.VERSION.SDK_INT < 23) {
                    if(Utils.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                        // Obtains the WifiInfo through HookManager; a null result leaves macAddr
                        // null and uncached.
                        WifiInfo wi = HookManager.getConnectionInfo(wm);
                        if (wi != null) {
                            LoggingCore.detail("DeviceInfoCache getMacAddrImpl from System API");
                            macAddr = wi.getMacAddress();
                            if(macAddr == null) {
                                macAddr = "";
                            }
                        }
                    }
                }
                cachedMacAddr = macAddr;
            }
            return cachedMacAddr;
        }
    }

    // 实现依赖 deviceInfoSdkExist
    public static NetworkInfo getNetworkInfoJson() {
        if (deviceInfoSdkExist) {
            String json = getDeviceInfo("getNetworkInfoJson");
            // Both "{}" and "unknow" replies mean no network information. Any other text goes to
            // NetworkInfo.fromJson, which also returns null for bad JSON or a nonzero respCode.
            if ("{}".equals(json)) {
                return null;
            }
            if ("unknow".equals(json)) {
                return null;
            }
            return NetworkInfo.fromJson(json);
        }
        
        // Without the module there is no local fallback.
        return null;
    }
    
    // 返回 null 表示获取失败
    public static String getNetworkType() {
        if (deviceInfoSdkExist) {
            return getDeviceInfo("getNetworkType");
        }
        return null;
    }
    
    // 返回 INT_TYPE_NONE 表示获取失败
    public static int getNetworkTypeInt() {
        // Returns getType from the module's reply, or INT_TYPE_NONE whenever getNetworkInfoJson
        // gives null, which always happens when the module is absent.
        NetworkInfo networkInfo = getNetworkInfoJson();
        if (networkInfo == null) {
            return INT_TYPE_NONE;
        }
        
        return networkInfo.getType;
    }

    /**
     * The module path returns the module's UDID without caching. The local path derives a UDID
     * from a seed and caches it.
     */
    public static String getUDID(Context context) {
        if (deviceInfoSdkExist) {
            return getDeviceInfo("getUDID");
        } else {
            if (cachedUdid != null) {
                return cachedUdid;
            }
            
            String logPreStr;
            String seed = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // ANDROID_ID is used only when it is non-empty, at least 15 characters long and not
            // the one excluded literal; otherwise the build serial is tried.
            if (seed != null && !seed.equals("") && !seed.equals("9774d56d682e549c")
                    && (seed.length() >= 15)) {
                logPreStr = "ANDROID_ID_4_LOGIN:";
            } else if (Build.VERSION.SDK_INT >= 9) {
                seed = getBuildSerial(context);
                if (seed != null) {
                    logPreStr = "BUILD_SERIAL_4_LOGIN:";
                } else {
                    seed = null;
                    logPreStr = "NULL_ID_4_LOGIN: ";
                }
            } else {
                // 旧系统上直接使用原始 ANDROID_ID
                logPreStr = (seed == null) ? "NULL_ID_4_LOGIN: " : "";
            }
            // The tag plus the seed, or the tag plus "(null)", is encoded with the platform
            // default charset and passed through SecurityUtils.md5 and then hexlify. For example,
            // ANDROID_ID "abcdef0123456789" hashes "ANDROID_ID_4_LOGIN:abcdef0123456789", while
            // having no seed at all hashes "NULL_ID_4_LOGIN: (null)".
            cachedUdid = SecurityUtils.hexlify(SecurityUtils.md5(
                    ((seed == null) ? (logPreStr + "(null)") : (logPreStr + seed)).getBytes()
            ));
            LoggingCore.detail("DeviceInfoCache getAndCacheUDID: " + cachedUdid);
            return cachedUdid;
        }
    }

    /**
     * Looks up ModulesManager by class name through Utils.isClassInstalled instead of referring to
     * the class directly.
     */
    public static boolean isModulesManagerExist() {
        return Utils.isClassInstalled("com.netease.ntunisdk.modules.api.ModulesManager");
    }
    
    /**
     * Immutable snapshot of a module network reply; each field is named after the JSON key it is
     * read from.
     */
    public static class NetworkInfo {
        public final int getType;
        public final String getTypeName;
        public final boolean isConnected;
        public final boolean isAvailable;
        public final String getDetailedState;
        public final int getSubtype;
        public final String getSubtypeName;
        public final String getExtraInfo;
        
        private NetworkInfo(int getType, String getTypeName,
                    boolean isConnected, boolean isAvailable, String getDetailedState,
                    int getSubtype, String getSubtypeName, String getExtraInfo) {
            this.getType = getType;
            this.getTypeName = getTypeName;
            this.isConnected = isConnected;
            this.isAvailable = isAvailable;
            this.getDetailedState = getDetailedState;
            this.getSubtype = getSubtype;
            this.getSubtypeName = getSubtypeName;
            this.getExtraInfo = getExtraInfo;
        }
        
        // 参数 json 表示 respCode 为0的 JSON 字符串
        // 返回 null 表示有错
        static NetworkInfo fromJson(String json) {
            if (json == null) {
                return null;
            }
            
            try {
                JSONObject obj = new JSONObject(json);
                
                // getInt throws when respCode is missing or not a number. That case, like any
                // missing required key below, is caught and returns null.
                if (obj.getInt("respCode") != 0) {
                    return null;
                }
                
                // getType, isConnected, isAvailable, getDetailedState and getSubtype are required.
                // The three optString keys fall back to an empty string when absent.
                int getType = obj.getInt("getType");
                String getTypeName = obj.optString("getTypeName");
                boolean isConnected = obj.getBoolean("isConnected");
                boolean isAvailable = obj.getBoolean("isAvailable");
                String getDetailedState = obj.getString("getDetailedState");
                int getSubtype = obj.getInt("getSubtype");
                String getSubtypeName = obj.optString("getSubtypeName");
                String getExtraInfo = obj.optString("getExtraInfo");
                
                return new NetworkInfo(getType, getTypeName,
                                isConnected, isAvailable, getDetailedState,
                                getSubtype, getSubtypeName, getExtraInfo);
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
                return null;
            }
        }
    }
    
    public static class NetworkManager {

        /**
         * Volatile makes the double-checked locking in getInstance work, so no thread sees a
         * partly constructed instance.
         */
        private static volatile NetworkManager instance;
        /**
         * Copy-on-write set: callbacks can iterate while other threads register or unregister, and
         * adding the same listener twice keeps one entry.
         */
        private final Set<NetworkChangeListener> listeners = new CopyOnWriteArraySet<>();

        public static NetworkManager getInstance() {
            if (instance == null) {
                synchronized (DeviceInfoCache.NetworkManager.class) {
                    if (instance == null) {
                        instance = new DeviceInfoCache.NetworkManager();
                    }
                }
            }
            return instance;
        }

        /**
         * Subscribes once, when the singleton is first built. If the module was absent at class
         * load, nothing is subscribed and listeners never receive events.
         */
        private NetworkManager() {
            if (!DeviceInfoCache.deviceInfoSdkExist) {
                LoggingCore.d("WARNING: NO DEVICE_INFO_SDK_EXIST!");
                return;
            }
            ModulesManager.getInst().addModuleCallback("mpay", true,
                    "deviceInfo", new ModulesCallback() {
                        @Override
                        public void extendFuncCallback(String moduleName, String command, String param) {
                            LoggingCore.detail("DeviceInfoCache extendFuncCallback: " + moduleName + " " + command + " " + param);
                            if (TextUtils.isEmpty(param)) {
                                return;
                            }
                            // Only replies mentioning getNetworkInfoJson count as network updates,
                            // and the whole param string is parsed as the NetworkInfo JSON.
                            if (!param.contains("getNetworkInfoJson")) {
                                return;
                            }
                            DeviceInfoCache.NetworkInfo info = DeviceInfoCache.NetworkInfo.fromJson(param);
                            // Any reply that fromJson rejects, including one with a nonzero
                            // respCode, is reported as a disconnect. A valid reply passes its
                            // getType to each listener.
                            if (info == null) {
                                for (DeviceInfoCache.NetworkManager.NetworkChangeListener _l : listeners) {
                                    _l.onDisconnected();
                                }
                            } else {
                                for (DeviceInfoCache.NetworkManager.NetworkChangeListener _l : listeners) {
                                    _l.onConnected(info.getType);
                                }
                            }
                        }
                    });
        }

        /**
         * Null listeners are ignored, here and in unregisterListener.
         */
        public void registerListener(NetworkChangeListener l) {
            if (l == null) {
                return;
            }
            listeners.add(l);
        }

        public void unregisterListener(NetworkChangeListener l) {
            if (l == null) {
                return;
            }
            listeners.remove(l);
        }

        public interface NetworkChangeListener {
            void onDisconnected();

            void onConnected(int type);
        }
    }
}
