package meltefen;

import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

/**
 * Marks the live being started as video (1) or voice (2) and binds the record service for it,
 * whose room controllers start once the chain has passed.
 */
public class LiveTypeInterceptor implements CallbackRegistry {
    public int liveType = 1;

    public LiveTypeInterceptor withType(int liveType) {
        this.liveType = liveType;
        return this;
    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        LiveInfoManager info = LiveInfoManager.getInstance();
        info.paused = liveType == 2;
        CCRecordLiveService.bindRecordService(new RecordLiveParam().liveType(liveType)
                .gametype(StringUtil.parseIntSafe(info.liveAnchorId)).liveTitle(info.getLiveTitle()));
        callback.onCancel();
    }

    @Override
    public void remove() {
    }
}
