package meltefen;

import com.netease.ccrlsdk.live.LiveInfoManager;

/**
 * Marks the live being started as video (1) or voice (2).
 */
public class LiveTypeInterceptor implements CallbackRegistry {
    public int liveType = 1;

    public LiveTypeInterceptor withType(int liveType) {
        this.liveType = liveType;
        return this;
    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        LiveInfoManager.getInstance().paused = liveType == 2;
        callback.onCancel();
    }

    @Override
    public void remove() {
    }
}
