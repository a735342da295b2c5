/*
 * One step of the open-live checks. It fails with the invalid-live message at the first of the
 * live title, liveAnchorId or liveRoomId that is blank or null, checked in that order. When all
 * three are set, it calls onCancel if the live-setting or voice-live screen is shown; otherwise it
 * posts an IntBox(1) event. NetworkCheckInterceptor makes the same onCancel call when its own
 * check passes.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.greenrobot.eventbus.EventBus;

public class CheckPermissionInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(Callback2 callback) {
        if (StringUtil.isBlankOrNull(LiveInfoManager.getInstance().getLiveTitle())) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有标题");
            // Each of the three failures passes the same message and the same two true flags.
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_text_live_invalid, new Object[0]), true, true);
            return;
        }
        if(StringUtil.isBlankOrNull(LiveInfoManager.getInstance().liveAnchorId)){
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有游戏分类");
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_text_live_invalid, new Object[0]), true, true);
            return;
        }
        if(StringUtil.isBlankOrNull(LiveInfoManager.getInstance().liveRoomId)){
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有游戏名称");
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_text_live_invalid, new Object[0]), true, true);
            return;
        }
        // When neither screen is shown, the callback is not called at all; only the event is
        // posted.
        if (!AppContextHolder.isLiveSettingActivityShown() && !AppContextHolder.isVoiceLiveActivityShown()) {
            CLog.i("OpenLiveInterceptorChain", "非LiveSettingActivity或 VoiceLiveActivity，拦截");
            EventBus.getDefault().post(new IntBox(1));
        } else {
            callback.onCancel();
        }
    }

    @Override
    public void remove() {

    }
}
