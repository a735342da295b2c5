/*
 * Describes one SDK event as fixed string fields plus an Extra bag of free-form pairs, built
 * through the nested Builder. The Builder fills defaults and the Extra's creation time. build
 * copies its values into the main map but shares its Extra, interceptor and interceptParams by
 * reference. toJson turns the main map into a JSON object and nests the extra pairs with
 * happenTime under extraInfo. PacManHelper.eat asks the interceptor first, then serializes or
 * uploads that JSON.
 */
package com.netease.epay.sdk.datac.soldier;

import android.os.Build;

import com.netease.epay.sdk.datac.HashUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Watch {

    public static final String URL_NONE = "NO";
    public static final String ACTION_CATCH = "CATCH";
    public static final String ACTION_DEFAULT = "DEFAULT";
    public static final String ERROR_CODE_DEFAULT = "-000";
    public static final String KEY_HAPPEN_TIME = "happenTime";

    /**
     * Uses the same key names as SoldierOver's field-based event, plus network, app channel and
     * location keys.
     */
    private Map<String, String> mainPairs = new HashMap<>();

    protected Extra extraInfo;
    protected transient Interceptor interceptor;
    /**
     * Replaced by the Builder's map in the constructor, so it is null unless interceptParams was
     * set on the Builder.
     */
    protected transient HashMap<String, Object> interceptParams = new HashMap<>();

    protected String read(String key) {
        return mainPairs.get(key);
    }

    /**
     * Because Extra is not copied, watches built twice from one Builder share it, and both see any
     * later extra additions.
     */
    protected Watch(Builder b) {
        mainPairs.put("action", b.action);
        mainPairs.put("actionUrl", b.actionURL);
        mainPairs.put("errorDes", b.errorDes);
        mainPairs.put("errorCode", b.errorCode);
        mainPairs.put("deviceModel", b.deviceModel);
        mainPairs.put("hostAppId", b.hostAppId);
        mainPairs.put("hostAppVer", b.hostAppVer);
        mainPairs.put("sdkVer", b.sdkVer);
        mainPairs.put("sysVer", b.sysVer);
        mainPairs.put("sessionId", b.sessionId);
        mainPairs.put("netWorkType", b.netWorkType);
        mainPairs.put("sdkChannel", b.sdkChannel);
        mainPairs.put("appChannel", b.appChannel);
        mainPairs.put("orderPID", b.orderPID);
        mainPairs.put("longitude", b.longitude);
        mainPairs.put("latitude", b.latitude);
        extraInfo = b.extraInfo;
        interceptor = b.interceptor;
        interceptParams = b.interceptParams;
    }

    public String toJsonString() {
        return toJson().toString();
    }


    public JSONObject toJson() {
        JSONObject jo = new JSONObject(mainPairs);
        if (extraInfo != null) {
            JSONObject extra = new JSONObject(extraInfo.extraPairs);
            try {
                // happenTime is written after the copied pairs, so an extra pair with key
                // happenTime is overwritten. For example, action PAY and orderID 42 give action
                // PAY, actionUrl NO, errorCode -000, and extraInfo holding orderId 42 and
                // happenTime, the Builder's creation time in millis.
                extra.put(KEY_HAPPEN_TIME,extraInfo.happenTime);
                jo.put("extraInfo", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    public HashMap<String, Object> getInterceptParams() {
        return interceptParams;
    }

    public Map<String, String> getMainPairs() {
        return mainPairs;
    }

    public Extra getExtraInfo() {
        return extraInfo;
    }


    public static class Builder {

        /**
         * Created with the Builder, so happenTime records when the Builder was made, not when
         * build or upload ran.
         */
        private Extra extraInfo = new Extra();

        /**
         * Read when the Builder is created.
         */
        private String sysVer = String.valueOf(Build.VERSION.SDK_INT);

        /**
         * These have no setter in the Builder; they are null unless assigned directly.
         */
        protected String deviceModel;
        protected String hostAppId;
        protected String hostAppVer;
        protected String sdkVer;
        protected String netWorkType;
        protected String sdkChannel;
        protected String appChannel;
        protected String orderPID;
        protected String longitude;
        protected String latitude;

        private String sessionId;
        private String action = ACTION_DEFAULT;
        private String actionURL = URL_NONE;
        private String errorCode = ERROR_CODE_DEFAULT;
        private String errorDes;

        protected Interceptor interceptor;
        protected HashMap<String, Object> interceptParams;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder actionURL(String actionURL) {
            this.actionURL = actionURL;
            return this;
        }

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorDes(String errorDes) {
            this.errorDes = errorDes;
            return this;
        }

        public Builder sessionId(String sessionId) {
            // Stores the HashUtil.getMD5 result instead of the raw id; null or empty input leaves
            // the earlier value, which is null by default.
            if (sessionId != null && sessionId.length() > 0)
                this.sessionId = HashUtil.getMD5(sessionId);
            return this;
        }

        public Builder orderPID(String orderPID) {
            this.orderPID = orderPID;
            return this;
        }

        public Builder orderID(String orderID) {
            this.extraInfo.add("orderId", orderID);
            return this;
        }

        public Builder timeStamp(String timeStamp) {
            this.extraInfo.add("timeStamp", timeStamp);
            return this;
        }

        public Builder userName(String userName) {
            // Same fallback as SoldierOver.userName: an empty string when the reflective lookup
            // fails.
            if (userName != null) {
                extraInfo.add("userName", userName);
            } else {
                extraInfo.add("userName", SoldierUtil.getUrsSdkUserName());
            }
            return this;
        }

        /**
         * please get your ipInfo first
         *
         * @param ipInfo
         * @return
         */
        public Builder ipInfo(String ipInfo) {
            this.extraInfo.add("NSToolInfo", ipInfo);
            return this;
        }

        /**
         * extra info
         *
         * @param key
         * @param value
         * @return
         */
        public Builder extra(String key, String value) {
            extraInfo.add(key, value);
            return this;
        }

        public Builder interceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder interceptParams(HashMap<String, Object> interceptParams) {
            this.interceptParams = interceptParams;
            return this;
        }

        public Watch build() {
            return new Watch(this);
        }
    }


    /**
     * Only Watch and its Builder can create one, through the private constructor.
     */
    public static class Extra {

        public String happenTime;
        public Map<String, String> extraPairs;

        private Extra() {
            happenTime = String.valueOf(System.currentTimeMillis());
            extraPairs = new HashMap<>();
        }

        protected void add(String key, String value) {
            extraPairs.put(key, value);
        }
    }

    public interface Interceptor {

        boolean intercept(Watch watch);

    }

}
