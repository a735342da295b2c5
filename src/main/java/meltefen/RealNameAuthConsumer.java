/*
 * Reactive consumer that logs a real-name auth check result together with user and app details,
 * then hands the result to CcUtils for storage.
 */
package meltefen;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public final class RealNameAuthConsumer implements Consumer {

    @Override
    public void accept(Object o) throws Exception {
        // The item must be a JSONObject or null, since any other type throws ClassCastException.
        JSONObject result = (JSONObject) o;
        if (result != null) {
            CLog.i("TAG_REAL_NAME", StringUtils2.newBuilder("checkAuthState uid:").append(UserConfig.getUserUID()).toString());
            CLog.i("TAG_REAL_NAME", "checkAuthState from_app:" + CcUtils.getLiveSdkIntentScheme());
            CLog.i("TAG_REAL_NAME", "checkAuthState app_version:" + DeviceInfo.getVersionName(AppContextHolder.getContext()));
            CLog.i("TAG_REAL_NAME", "checkAuthState:" + result.optInt("status"));
        }

        // This runs even for a null result, so the save call can receive null.
        CcUtils.saveRealNameAuthInfo(result);

    }

}
