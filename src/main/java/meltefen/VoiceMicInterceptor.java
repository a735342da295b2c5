package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

/**
 * A voice live needs the microphone: goes on when it can record, else ends with the mic tip.
 */
public class VoiceMicInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        boolean canRecord = CcUtils.checkMicPermission(AppContextHolder.getContext());
        CLog.i("OpenLiveInterceptorChain", "VoiceMicInterceptor can record:" + canRecord);
        if (canRecord) {
            callback.onCancel();
        } else {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_text_cant_use_mic), true, true);
        }
    }

    @Override
    public void remove() {
    }
}
