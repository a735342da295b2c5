/*
 * Supplies device identifiers and network information, either from the device-info module or from
 * platform APIs. sdkAvailable is fixed once at class load. When it is true, every getter forwards
 * to queryDeviceInfo, which sends a methodId in JSON through ModulesManager.extendFunc; these
 * results are not cached. Otherwise, serial, Android ID, IMEI and MAC are read from platform APIs
 * and kept in static fields after the first non-null read. NetworkInfoObserver is a lazily created
 * singleton that parses network payloads pushed through a module callback and forwards them to
 * registered listeners.
 */
package com.netease.mpay.widget;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.SdkSupportUtils;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class DeviceInfoCache {

    /**
     * 网络信息变化的观察者
     */
    public static class NetworkInfoObserver {

        public interface NetworkListener {
            /** 网络状态发送变化时调用 */
            void onNetworkChanged(int newNetworkType);

            /**
             * Called when a pushed network payload cannot be parsed, including when respCode is
             * non-zero.
             */
            void onDisconnected();
        }

        /**
         * volatile makes a fully constructed instance visible to threads that skip the
         * synchronized block in the double-checked lock.
         */
        private volatile static NetworkInfoObserver instance;

        /**
         * The first call constructs the singleton, which registers the module callback. Later
         * calls return the same instance.
         */
        public static NetworkInfoObserver getInstance() {
            if (instance == null) {
                synchronized (NetworkInfoObserver.class) {
                    if (instance == null) {
                        instance = new NetworkInfoObserver();
                    }
                }
            }

            return instance;
        }

        /**
         * Listeners are never removed, so added listeners stay referenced for the process
         * lifetime.
         */
        private final Set<NetworkListener> listeners = new CopyOnWriteArraySet<>();

        /**
         * Without the module, no callback is registered, so listeners added later are never
         * notified.
         */
        private NetworkInfoObserver() {
            if (!sdkAvailable) {
                Logger2.warn("WARNING: NO DEVICE_INFO_SDK_EXIST!");
                return;
            }
            ModulesManager.getInst().addModuleCallback("mpay", true, "deviceInfo", new ModulesCallback() {
                @Override
                public void extendFuncCallback(String extendFuncName, String responseMsg, String extendParams) {
                    Logger2.debug("DeviceInfoCache extendFuncCallback: " + extendFuncName + " " + responseMsg + " " + extendParams);
                    // Payloads without extendParams are ignored; the network data is read from
                    // extendParams, not responseMsg.
                    if (TextUtils.isEmpty(extendParams)) {
                        return;
                    }

                    do {
                        // Only payloads whose text mentions getNetworkInfoJson are handled; the
                        // whole string is then parsed as the network JSON.
                        if (!extendParams.contains("getNetworkInfoJson")) {
                            break;
                        }

                        NetworkInfo2 info = NetworkInfo2.parse(extendParams);
                        if (info == null) {
                            notifyDisconnected();
                            break;
                        }

                        notifyNetworkChanged(info.type);
                    } while (false);
                }
            });
        }

        private void notifyNetworkChanged(int type) {
            // CopyOnWriteArraySet iterates over a snapshot, so listeners added during a
            // notification do not disturb the loop.
            for (NetworkListener listener : listeners) {
                listener.onNetworkChanged(type);
            }
        }

        private void notifyDisconnected() {
            for (NetworkListener listener : listeners) {
                listener.onDisconnected();
            }
        }

        /**
         * Null is ignored. Adding a listener already in the set has no effect, so it is notified
         * once per event.
         */
        public void addListener(NetworkListener listener) {
            if (listener == null) {
                return;
            }

            listeners.add(listener);
        }

    }

    /**
     * Immutable snapshot of one network-info JSON response, built only through parse.
     */
    public static class NetworkInfo2 {
        public final int type;
        public final String typeName;
        public final boolean connected;
        public final boolean available;
        public final String detailedState;

        public final int subtype;
        public final String subtypeName;
        @Deprecated
        public final String extraInfo;

        private NetworkInfo2(int type, String typeName, boolean connected, boolean available, String detailedState, int subtype, String subtypeName, String extraInfo) {
            this.type = type;
            this.typeName = typeName;
            this.connected = connected;
            this.available = available;
            this.detailedState = detailedState;
            this.subtype = subtype;
            this.subtypeName = subtypeName;
            this.extraInfo = extraInfo;
        }

        /**
         * Returns null for null input, for a respCode other than 0, or when a required key is
         * missing or mistyped. getInt, getBoolean and getString throw in those cases and the
         * exception is logged here. The optString fields default to an empty string when absent.
         */
        static NetworkInfo2 parse(String json) {
            if (json == null) {
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("respCode") != 0) {
                    return null;
                }

                return new NetworkInfo2(jsonObject.getInt("getType"),
                        jsonObject.optString("getTypeName"),
                        jsonObject.getBoolean("isConnected"),
                        jsonObject.getBoolean("isAvailable"),
                        jsonObject.getString("getDetailedState"),
                        jsonObject.getInt("getSubtype"),
                        jsonObject.optString("getSubtypeName"),
                        jsonObject.optString("getExtraInfo"));
            } catch (Exception e) {
                Logger2.logException(e);
            }
            return null;
        }

    }

    /**
     * Computed once during class initialization and never changed, so the chosen source stays
     * fixed for the process.
     */
    private final static boolean sdkAvailable = checkSdkAvailable();

    private static String serialCache;
    private static String androidIdCache;
    private static String imeiCache;
    private static String macAddressCache;

    /**
     * Need READ_PHONE_STATE
     */
    public static String getSerial(Context context) {
        // The module path returns the raw query result, which is an empty string if the query
        // threw.
        if (sdkAvailable) {
            return queryDeviceInfo("getSerial");
        }

        if (serialCache == null) {
            Logger2.debug("DeviceInfoCache getSerial");
            String[] serial = new String[1];
            // From Android P the serial needs READ_PHONE_STATE. Without it, getSerialOnP returns
            // null, which is cached below as an empty string and so is not retried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                serial[0] = getSerialOnP(context);
            } else {
                Logger2.debug("DeviceInfoCache getSerial from System API");
                serial[0] = Build.SERIAL;
            }
            serialCache = serial[0];
            if (serialCache == null) {
                serialCache = "";
            }
        }
        return serialCache;
    }

    /**
     * @return Android Device ID.
     */
    public static String getAndroidId(Context context) {
        if (sdkAvailable) {
            return queryDeviceInfo("getUDID");
        }

        if (androidIdCache == null) {
            Logger2.debug("DeviceInfoCache getAndroidID from System API");
            // The ANDROID_ID value is read once; a null result is cached as an empty string.
            androidIdCache = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidIdCache == null) {
                androidIdCache = "";
            }
        }
        return androidIdCache;
    }

    /** Need READ_PHONE_STATE permission */
    public static String getImei(Context context) {
        if (sdkAvailable) {
            return queryDeviceInfo("getImei");
        }

        if (imeiCache == null) {
            Logger2.debug("DeviceInfoCache getIMEI");
            // readImei never returns null, so imeiCache is set after the first call even when
            // empty.
            imeiCache = readImei(context);
        }
        return imeiCache;
    }

    /** Need ACCESS_WIFI_STATE permission */
    public static String getMacAddress(Context context) {
        if (sdkAvailable) {
            return queryDeviceInfo("getMacAddress");
        }

        if (macAddressCache == null) {
            Logger2.debug("DeviceInfoCache getMacAddr");
            // readMacAddress can return null, which leaves the cache empty so the next call reads
            // again.
            macAddressCache = readMacAddress(context);
        }
        return macAddressCache;
    }

    public static String getNetworkTypeName() {
        if (sdkAvailable) {
            return queryDeviceInfo("getNetworkType");
        }
        return null;
    }

    /**
     * 返回网络类型值
     */
    public static int getNetworkTypeCode() {
        // Returns -1 when no parsed network info is available, including whenever the module is
        // absent.
        NetworkInfo2 networkInfo = getNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }

        return networkInfo.type;
    }

    public static NetworkInfo2 getNetworkInfo() {
        if (sdkAvailable) {
            String json = queryDeviceInfo("getNetworkInfoJson");
            // The module answers {} or unknow when it has no data. An empty string from a failed
            // query reaches parse, where the JSONObject constructor throws, and null is returned.
            if (!"{}".equals(json) && !"unknow".equals(json)) {
                return NetworkInfo2.parse(json);
            }
        }
        return null;
    }

    private static boolean checkSdkAvailable() {
        // Both conditions must hold: ModulesManager must be present and a getUDID query must
        // return a non-empty result.
        return SdkSupportUtils.isModulesManagerAvailable() && !"".equals(queryDeviceInfo("getUDID"));
    }

    private static String queryDeviceInfo(String methodId) {
        String result = "";
        try {
            JSONObject param = new JSONObject();
            param.put("methodId", methodId);
            result = ModulesManager.getInst().extendFunc("mpay", "deviceInfo", param.toString());

            Logger2.debug("DeviceInfoCache getDeviceInfo: " + methodId + " " + result);
        } catch (Exception e) {
            Logger2.logException(e);
            // Any failure, including building the JSON parameter, yields an empty string instead
            // of an exception.
            result = "";
        }

        return result;
    }

    private static String getSerialOnP(Context context) {
        try {
            // Reads the serial only when READ_PHONE_STATE is granted and returns null otherwise;
            // exceptions from the call are logged and also give null.
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                Logger2.debug("DeviceInfoCache getSerialOnAndroidP from System API");

                String serial = Build.getSerial();
                return serial == null ? "" : serial;
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    /** Need READ_PHONE_STATE permission */
    private static String readImei(Context context) {
        String imei = null;
        do {
            try {
                TelephonyManager tm = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
                // The permission check comes before getDeviceId. Without the permission, imei
                // stays null and becomes an empty string on return.
                if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    Logger2.debug("DeviceInfoCache getIMEIImpl from System API");
                    imei = tm.getDeviceId();
                    if (imei == null)
                        imei = "";
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        } while (false);
        return imei != null ? imei : "";
    }

    /** Need ACCESS_WIFI_STATE permission */
    private static String readMacAddress(Context context) {
        do {
            // From Android M this returns null without querying Wi-Fi at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                break;
            }

            if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                break;
            }

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = HookManager.getConnectionInfo(wifi);
            // The connection info is obtained through HookManager rather than directly from
            // WifiManager; a null result gives null.
            if (info == null) {
                break;
            }

            Logger2.debug("DeviceInfoCache getMacAddrImpl from System API");

            String mac = info.getMacAddress();
            if (mac == null)
                mac = "";
            // A null MAC from the platform is returned as an empty string, so it is cached.
            return mac;
        } while (false);
        return null;
    }

}
