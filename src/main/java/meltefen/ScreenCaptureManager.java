/*
 * Singleton holding screen-capture authorization state. onActivityResult acts only on request code
 * 1: it stores the result code and intent, records whether capture was authorized, and notifies
 * the pending callback. The callback is then cleared, so each request is answered once. release
 * stops and drops the media projection and forgets the projection manager.
 */
package meltefen;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.netease.cc.common.log.CLog;

public class ScreenCaptureManager {
    public static ScreenCaptureManager INSTANCE = new ScreenCaptureManager();
    public String appId = "1312";
    public String productName = "cc";
    public String sdkName = "record_sdk";
    public boolean recording = false;
    public boolean pendingStart = false;
    public int resultCode = -1;
    public Intent resultData = null;
    public ScreenCaptureCallback callback;
    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public boolean authorized;

    public interface ScreenCaptureCallback {
    }

    public ScreenCaptureManager configure(boolean debug) {
        return this;
    }

    public void release() {
        if (this.mediaProjection != null) {
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
        this.projectionManager = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            this.resultCode = resultCode;
            this.resultData = data;
            // The request counts as denied if the user cancelled, or if no projectionManager is
            // set, as after release.
            if (resultCode == Activity.RESULT_CANCELED || this.projectionManager == null) {
                this.authorized = false;
                CLog.i("OpenLiveInterceptorChain", "start live failed!! ----- cancel capture screen authorization!!!", true);
                if (this.callback != null) {
                    ((CaptureAuthorizationHandler) this.callback).onDenied();
                    this.callback = null;
                    return;
                }
                return;
            }
            this.authorized = true;
            if (this.callback != null) {
                ((CaptureAuthorizationHandler) this.callback).onAuthorized();
                this.callback = null;
            }
        }
    }
}
