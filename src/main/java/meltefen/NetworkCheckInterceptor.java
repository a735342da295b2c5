/*
 * Open-live check that fails with the reconnect message when no network is available and otherwise
 * calls onCancel. It logs the network state first.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

public class NetworkCheckInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(Callback2 callback) {
        // Availability is queried twice, once for this log and once for the decision, so the two
        // answers can differ if the network changes in between.
        CLog.i("OpenLiveInterceptorChain", StringUtils2.newBuilder("CheckNetworkInterceptor check network:").append(ResourceHelper.isNetworkAvailable(AppContextHolder.getContext())).toString());

        if (!ResourceHelper.isNetworkAvailable(AppContextHolder.getContext())) {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_text_network_reconnect, new Object[0]), true, true);
        } else {
            callback.onCancel();
        }
    }

    @Override
    public void remove() {

    }
}
