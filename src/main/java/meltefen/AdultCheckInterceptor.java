/*
 * Lets the open-live chain go on through onCancel only when the real-name adult status is 1; any
 * other status calls onResult with the age-limit tip and both flags true.
 */
package meltefen;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

/**
 * 检查是否是成年人
 */
public class AdultCheckInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckIsAdultInterceptor check isAdult:" + (RealNameConfig.getAdultStatus() == 1));
        // The status is read a second time here, after the log line; only the value 1 counts as
        // adult.
        boolean isAdult = RealNameConfig.getAdultStatus() == 1;
        if(isAdult)
        {
            callback.onCancel();
        }
        else {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_age_limit, new Object[0]),true,true);
        }
    }

    @Override
    public void remove() {

    }
}
