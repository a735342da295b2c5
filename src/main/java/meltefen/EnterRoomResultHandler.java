package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.json.JSONObject;

/**
 * The word check of the live title before a live starts: a title the server passes lets the
 * chain go on; any other title, or no answer, ends the start with a reason.
 */
public class EnterRoomResultHandler extends JsonResponseConverter {
    public final LiveInfoInterceptor interceptor;
    public final CallbackRegistry.Callback2 callback;

    public EnterRoomResultHandler(LiveInfoInterceptor interceptor, CallbackRegistry.Callback2 callback) {
        this.interceptor = interceptor;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object parsedResponse, int code) {
        JSONObject response = (JSONObject) parsedResponse;
        String title = LiveInfoManager.getInstance().getLiveTitle();
        CLog.i("OpenLiveInterceptorChain", "LiveInfoInterceptor title check-->" + response);
        if (response != null && response.optBoolean(title)) {
            callback.onCancel();
        } else {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_title_un_validate), true, true);
        }
    }

    @Override
    public void onFailure(Exception e, int code) {
        CLog.w("OpenLiveInterceptorChain", "LiveInfoInterceptor title check error", e);
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_err_net), true, true);
    }
}
