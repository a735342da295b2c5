/*
 * Holds input-method switching settings. parseConfig reads the enable flag and the ack timeout
 * from a string map and reports them as an analytics event. setIMEList supplies the device's input
 * methods, and isSupportSwitchIME needs both a configured IME type and a non-empty list.
 * parseConfig clears the list, so setIMEList has to be called after it.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEConfig {

    public static final int IME_SWITCH_OFF = 0;
    public static final int IME_SWITCH_ON = 1;
    public static final int IME_SWITCH_NOT_SUPPORT = 0;
    public static final int IME_SWITCH_SUPPORT = 1;
    public static final int IME_SWITCH_TIME_OUT = 5;// 默认超时时间

    /**
     * An entry in IMEListMessage's payload with exactly this name is marked as the default, and
     * getInstanceIMEName returns it.
     */
    public static final String INSTANCE_IME_DEFAULT = "com.sohu.inputmethod.sogou/.SogouIME";
    public static final String LOCAL_IME = "com.heshle.holderime/.HMHolderKeyboard";

    // 输入法类型
    public static final int IME_TYPE_INSTANCE = 0;
    public static final int IME_TYPE_LOCAL = 1;

    /**
     * Starts at 5 and never drops below 5 after parsing. parseConfig does not reset it, so an
     * absent key keeps the last parsed value.
     */
    private int switchIMEAckTimeout = IME_SWITCH_TIME_OUT;

    private boolean enableSwitchIME = true;
    private ArrayList<IMEBean> mIMEList;
    private int currentIMEType;
    /**
     * -1 means the app layer has set no IME type, so isSupportSwitchIME falls back to
     * Constants.CONFIG_IME_TYPE.
     */
    private int clientImeType = -1;//应用层配置的输入法方式

    public void parseConfig(HashMap<String, String> configs) {

        /**
         * 每次重新解析之前 先把旧的置为默认值
         */
        enableSwitchIME = true;
        mIMEList = null;
        // Only these three fields are reset. switchIMEAckTimeout and clientImeType keep their
        // earlier values.
        currentIMEType = Constants.CONFIG_IME_TYPE;

        String enable = configs.get("ime_switch_enable");

        if (!TextUtils.isEmpty(enable)) {
            try {
                int _enable = Integer.parseInt(enable);
                // Any integer of 1 or more enables switching. For example, "2" enables it and "0"
                // disables it, a non-numeric value disables it, and an absent key leaves it true.
                enableSwitchIME = _enable >= IME_SWITCH_SUPPORT;
            } catch (NumberFormatException e) {
                enableSwitchIME = false;
            }
        }

        String timeOut = configs.get("ime_switch_ack_timeout");
        if (!TextUtils.isEmpty(timeOut)) {
            try {
                switchIMEAckTimeout = Integer.parseInt(timeOut);
                // Values below the default are raised. For example, "3" becomes 5, while "8" stays
                // 8.
                switchIMEAckTimeout = Math.max(switchIMEAckTimeout, IME_SWITCH_TIME_OUT);
            } catch (NumberFormatException e) {
                LogUtils.d(HmIMEManager.TAG, "parse act timeout error and set default value: " + IME_SWITCH_TIME_OUT);
                switchIMEAckTimeout = IME_SWITCH_TIME_OUT;
            }
        }

        LogUtils.d(HmIMEManager.TAG, "config->ime_type: " + Constants.CONFIG_IME_TYPE + "; enable: " + enableSwitchIME + "; ack_time_out: " + switchIMEAckTimeout);

        JSONObject reportObj = new JSONObject();
        try {
            reportObj.put("ime_type", Constants.CONFIG_IME_TYPE);
            reportObj.put("enable", enableSwitchIME);
            reportObj.put("ack_time_out", switchIMEAckTimeout);
        } catch (JSONException e) {
        }

        // Reports the global IME type together with the parsed enable flag and timeout.
        CountlyUtil.recordEvent("12704", reportObj.toString());
    }

    public boolean isEnableSwitchIME() {
        return enableSwitchIME;
    }

    public boolean isSupportSwitchIME() {
        // 首先是否系统108配置有输入法的配置
        boolean supportIME = false;

        //应用层有自己配置,不需要看含h5108配置
        if (clientImeType != -1) {
            /**
             * 应用层有自己配置,不需要看含h5108配置
             */
            supportIME = true;
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support, app set ime type: " + clientImeType + " and support ime switch");
        } else if (Constants.CONFIG_IME_TYPE == 1) {
            /**
             * 如果108没有配置 应用层没有配置 ime_support默认false
             */
            supportIME = true;
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support，108 config is: " + Constants.CONFIG_IME_TYPE + " and is support: " + supportIME);
        } else {
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support，108 config is: " + Constants.CONFIG_IME_TYPE + " and is support: " + supportIME);
        }

        // 其次是设备输入法列表是否有数据
        boolean rom_supportIME = mIMEList != null && mIMEList.size() > 0;
        // Both conditions must hold, so a null or empty device list means no support, even with a
        // configured type.
        return supportIME && rom_supportIME;
    }

    public ArrayList<IMEBean> getIMEList() {
        return mIMEList;
    }

    public void setIMEList(ArrayList<IMEBean> mIMEList) {
        this.mIMEList = mIMEList;
        // An empty or null list turns switching off. A non-empty list does not turn it back on,
        // since only parseConfig resets the flag to true.
        if (this.mIMEList == null || mIMEList.size() == 0) {
            enableSwitchIME = false;
        }
    }

    public int getCurrentIMEType() {
        return currentIMEType;
    }

    public void setCurrentIMEType(int currentIMEType) {
        this.currentIMEType = currentIMEType;
    }

    public int getSwitchIMEAckTimeout() {
        return switchIMEAckTimeout;
    }

    public String getInstanceIMEName() {
        if (mIMEList == null || mIMEList.size() == 0) return null;
        String instanceIMEName = null;
        // Returns the first non-null bean with isDefault equal to 1, or null if there is none.
        for (IMEBean bean : mIMEList) {
            if (bean != null && bean.isDefault == 1) {
                instanceIMEName = bean.name;
                break;
            }
        }

        return instanceIMEName;
    }

    public String getLocalIMEName() {
        return LOCAL_IME;
    }

    public void setClientImeType(int clientImeType) {
        this.clientImeType = clientImeType;
    }
}
