package meltefen;

import android.content.Intent;
import android.view.View;

import com.netease.ccrlsdk.live.model.RecordLiveParam;

/**
 * A part of the live room run by a ControllerManager. The manager calls, in order: onStart(intent,
 * param) when the record service is bound, onStart() when the open-live chain has succeeded,
 * bindView/unbindViews as the floating window comes and goes, onStop() when the live ends and
 * onStop(intent, exit) then onDetach() when the service is unbound.
 */
public abstract class BaseController<M extends ControllerManager> {

    public M manager;

    /** The host told of the live's state; the manager sets both to its host. */
    public RecordServiceListener controlView;
    public RecordServiceListener controllerListener;

    public void post(Runnable action) {
        if (manager != null) {
            manager.post(action);
        }
    }

    public void postDelayed(Runnable action, long delayMillis) {
        if (manager != null) {
            manager.postDelayed(action, delayMillis);
        }
    }

    public void onStart(Intent intent, RecordLiveParam param) {
    }

    public void onStart() {
    }

    public void onVoiceLiveChainSuccess() {
    }

    public void bindView(View view) {
    }

    public void unbindViews(View view) {
    }

    public void onNetworkTypeChanged(int type) {
    }

    public void onChatListToggled(boolean open) {
    }

    public void onEvent(int event) {
    }

    public void onStop() {
    }

    public void onStop(Intent intent, boolean isExit) {
    }

    public void onDetach() {
    }
}
