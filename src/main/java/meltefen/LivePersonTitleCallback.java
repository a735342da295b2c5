/*
 * Receives the parsed JSON reply to a live-title validation request made for a
 * LivePersonDialogFragment. Both outcomes first dismiss the fragment's loading indicator. A valid
 * title is stored in LiveInfoManager, then a LiveTitleChangedEvent is posted on the default
 * EventBus and a success toast is shown; a failure shows a network-error toast.
 */
package meltefen;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.fragment.LivePersonDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LivePersonTitleCallback extends JsonResponseConverter {
    public final LivePersonDialogFragment fragment;
    public final String title;

    public LivePersonTitleCallback(LivePersonDialogFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void onSuccess(Object parsedResponse, int code) {
        JSONObject response = (JSONObject) parsedResponse;

        fragment.dismissLoading();

        CLog.i("LivePersonDialogFragment", "checkValidateTitle-->" + response);
        // The title is valid only when the response maps the title string itself to true;
        // optBoolean gives false for a missing key or a non-boolean value, so such replies get the
        // invalid-title toast.
        if (response != null && response.optBoolean(title)) {

            LiveInfoManager.getInstance().setLiveTitle(title);

            LiveTitleChangedEvent liveTitleChangedEvent = new LiveTitleChangedEvent();
            String liveTitle = title;
            EventBus.getDefault().post(liveTitleChangedEvent);

            ToastUtil2.showText(AppContextHolder.getContext(), "保存成功", Toast.LENGTH_SHORT);

        } else {
            ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_title_un_validate, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(Exception e, int code) {

        fragment.dismissLoading();

        CLog.i("LivePersonDialogFragment", "checkValidateTitle error-->" + e.toString());

        ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tips_err_net, Toast.LENGTH_SHORT);

    }
}
