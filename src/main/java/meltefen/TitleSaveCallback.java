package meltefen;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The word check of a new live title on the anchor screen: a title the server passes is saved
 * and announced; any other keeps the old one.
 */
public class TitleSaveCallback extends JsonResponseConverter {
    public final LivePersonActivity activity;
    public final String title;

    public TitleSaveCallback(LivePersonActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onSuccess(Object parsedResponse, int code) {
        JSONObject response = (JSONObject) parsedResponse;
        activity.dismissProgressDialog();
        CLog.i("LivePersonActivity", "checkValidateTitle-->" + response);
        if (response != null && response.optBoolean(title)) {
            LiveInfoManager.getInstance().setLiveTitle(title);
            EventBus.getDefault().post(new LiveTitleChangedEvent());
            ToastUtil2.showText(AppContextHolder.getContext(), "保存成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_title_un_validate, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(Exception e, int code) {
        activity.dismissProgressDialog();
        CLog.i("LivePersonActivity", "checkValidateTitle error-->" + e);
        ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tips_err_net, Toast.LENGTH_SHORT);
    }
}
