/*
 * A runnable that, when run, shows a short reconnect toast only if no network is available to the
 * app context.
 */
package meltefen;

import android.widget.Toast;

import com.netease.ccrecordlivesdk.R;

public class NetworkReconnectTask implements Runnable {

    public NetworkReconnectTask(LinkController linkController) {
    }

    @Override
    public void run() {
        if (!ResourceHelper.isNetworkAvailable(AppContextHolder.getContext())) {
            ToastUtil2.showText(AppContextHolder.getContext(), ResourceHelper.getString(R.string.ccrlsdk_text_network_reconnect), Toast.LENGTH_SHORT);
        }
    }
}
