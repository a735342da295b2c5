/*
 * Fetches the demotion configuration and caches it in the shared static BaseData.sCfgData. A
 * cached value is handed straight to a callback without any request. Otherwise the request body
 * carries device, app and SDK details. The reply's "config" field is parsed into DemoteCfgData. A
 * non-null result is cached and passed to onSuccess, while server failures and null results go to
 * onFail.
 */
package com.netease.epay.sdk.biz;

import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class GetDemoteCfgBiz {

    /**
     * With a null callback the cache check below is skipped, so this overload always sends a
     * request, and a successful reply still refreshes the cache.
     */
    public void execute(final FragmentActivity activity) {
        execute(activity, null);
    }
    public void execute(final FragmentActivity activity, final Callback callback) {
        // The shortcut needs both a cached value and a callback; otherwise the request runs even
        // when the cache is already filled.
        DemoteCfgData sCfgData = BaseData.sCfgData;
        if (sCfgData != null && callback != null) {
            callback.onSuccess(sCfgData);
            return;
        }
        HttpClient.startRequest("get_demote_config.htm",
                new IParamsCallback() {
                    @Override
                    public JSONObject getJsonObject() {
                        // Runs inside the body builder, so the fingerprint refresh happens only
                        // when the request is actually built.
                        BaseData.getNewFp(activity, false);
                        JSONObject data = new JsonBuilder().addNoSession().build();
                        JSONObject ruleDataSource = new JSONObject();
                        JSONObject device = new JSONObject();
                        LogicUtil.jsonPut(device, "platform", "Android");
                        LogicUtil.jsonPut(device, "model",  Build.MODEL);
                        LogicUtil.jsonPut(device, "version", String.valueOf(Build.VERSION.SDK_INT));
                        LogicUtil.jsonPut(device, "manufacturer", Build.MANUFACTURER);
                        JSONObject app = new JSONObject();
                        LogicUtil.jsonPut(app, "version", BaseData.appVersionFromSelf);
                        LogicUtil.jsonPut(app, "buildVersion", BaseData.appVersionCodeFromSelf);
                        LogicUtil.jsonPut(app, "id", BaseData.appId);
                        LogicUtil.jsonPut(ruleDataSource, "device", device);
                        LogicUtil.jsonPut(ruleDataSource, "app", app);
                        // Stripping the prefix sends only the number, for example "android7.10.11"
                        // becomes "7.10.11".
                        LogicUtil.jsonPut(ruleDataSource, "sdkVersion", "android7.10.11".replace("android", ""));
                        LogicUtil.jsonPut(data, "ruleDataSource", ruleDataSource);
                        return data;
                    }
                }, false, activity, new NetCallback<DemoteCfgData>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // Failure responses are reported to the callback here, and the method
                        // returns true.
                        if (callback != null) {
                            callback.onFail();
                        }
                        return true;
                    }

                    @Override
                    public DemoteCfgData onBodyJson(String body) {
                        try {
                            JSONObject response = new JSONObject(body);
                            String config = response.optString("config");
                            // An empty or absent "config" string skips Gson parsing and falls
                            // through to the base parser below. A JSON or Gson error does the same
                            // after being reported under code EP1828.
                            if (!TextUtils.isEmpty(config)) {
                                return SdkGson.getGson().fromJson(config, DemoteCfgData.class);
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e, "EP1828");
                        }
                        return super.onBodyJson(body);
                    }

                    @Override
                    public void success(FragmentActivity activity, DemoteCfgData model) {
                        // A null model is not cached, so the previous BaseData.sCfgData value
                        // stays in place and the callback gets onFail.
                        if (model != null) {
                            BaseData.sCfgData = model;
                            if (callback != null) {
                                callback.onSuccess(model);
                            }
                        } else  if (callback != null) {
                            callback.onFail();
                        }
                    }
                }, 0);
    }

    public interface Callback {
        void onSuccess(DemoteCfgData config);
        /**
         * Default no-op, so implementers that only need the config can ignore failures.
         */
        default void onFail() {}
    }
}
