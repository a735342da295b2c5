/*
 * Drives a floating live window from lifecycle and EventBus events by posting message 0 (hide) or
 * 1 (show) to FloatWindowHandler, which reads floatWindowOpen, floatWinParams, manager and
 * attachStateListener from this controller. onStart(Intent, RecordLiveParam) must run first to set
 * floatWindowOpen, since the handler ignores every message while it is false.
 * ScreenCaptureManager.INSTANCE.pendingStart records whether showing is wanted; it is set true
 * only after CcUtils.checkPermissionGranted passes, and cleared on hide requests and in onStop.
 */
package meltefen;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.FloatWinParam;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatWindowController extends BaseRecordLiveHandler {
    private static final String TAG = "FloatWindowController";
    public View.OnAttachStateChangeListener attachStateListener = new FloatWindowAttachListener(this);
    public Handler handler = new FloatWindowHandler(this);
    public boolean floatWindowOpen = false;
    public FloatWinParam floatWinParams = new FloatWinParam();

    @Override
    public void onStart(Intent data, RecordLiveParam record) {
        // LiveLogger is switched off while the window is active; onStop switches it back on.
        LiveLogger.setActive(false);
        ResourceHelper.attachFloatWindow(this);
        this.floatWindowOpen = true;
    }

    @Override
    public void onStart() {
        if (CcUtils.checkPermissionGranted(AppContextHolder.getApplication())) {
            Log.i(TAG, "float window  : has float window permission!!!", true);
            ScreenCaptureManager.INSTANCE.pendingStart = true;
            this.handler.sendEmptyMessage(1);
            return;
        }
        ScreenCaptureManager.INSTANCE.pendingStart = false;
        Log.w(TAG, "float window  : no float window permission!!!", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppBackgroundEvent event) {
        // Going to background hides the window but keeps pendingStart, so coming back re-shows it
        // only if a show was still wanted.
        if (event.background) {
            this.handler.sendEmptyMessage(0);
        } else if (ScreenCaptureManager.INSTANCE.pendingStart) {
            this.handler.sendEmptyMessage(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        CLog.i("TAG_FLOAT_WIN", "ToggleFloatWinEvent  event.show= " + event.show, true);
        // A show request without permission changes nothing: pendingStart keeps its old value and
        // no message is sent.
        if (event.show) {
            if (CcUtils.checkPermissionGranted(AppContextHolder.getApplication())) {
                ScreenCaptureManager.INSTANCE.pendingStart = true;
                this.handler.sendEmptyMessage(1);
                return;
            }
            return;
        }
        ScreenCaptureManager.INSTANCE.pendingStart = false;
        this.handler.sendEmptyMessage(0);
    }

    @Override
    public void onStop(Intent data, boolean userInitStop) {
        LiveLogger.setActive(true);
        // Cleared first, because FloatWindowHandler drops every message while this is false.
        this.floatWindowOpen = false;
        ScreenCaptureManager.INSTANCE.pendingStart = false;
        ResourceHelper.detachFloatWindow(this);
        ResourceHelper.removeFloatWindow(AppContextHolder.getApplication(), true);
        // Drops queued show and hide messages so none of them runs after the window has been
        // removed.
        this.handler.removeCallbacksAndMessages(null);
    }
}
