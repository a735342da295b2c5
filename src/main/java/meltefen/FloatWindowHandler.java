/*
 * Shows or hides a floating live window in response to handler messages, and does nothing at all
 * while the controller's floatWindowOpen flag is false. Message 0 removes the window if it is
 * showing. Message 1 acts only while ScreenCaptureManager has a start pending: the view and its
 * layout params are built once and kept in static ResourceHelper fields, then the view is added to
 * the WindowManager unless already showing. ResourceHelper.floatWindowView, layoutParams and
 * floatWindowAdded are therefore state shared with every other caller of ResourceHelper.
 */
package meltefen;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.FloatWinParam;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindowView;

public class FloatWindowHandler extends Handler {
    public final FloatWindowController controller;

    public FloatWindowHandler(FloatWindowController controller) {
        this.controller = controller;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        boolean open;
        boolean pending;
        open = this.controller.floatWindowOpen;
        // The open check comes first, so with the window closed neither message runs and the
        // device info is not refreshed.
        if (!open) {
            return;
        }
        DeviceInfo.refresh(AppContextHolder.getApplication());
        switch (msg.what) {
            case 0:
                if (ResourceHelper.isFloatWindowShowing()) {
                    ResourceHelper.removeFloatWindow(AppContextHolder.getApplication(), false);
                }
                return;
            case 1:
                pending = ScreenCaptureManager.INSTANCE.pendingStart;
                if (pending) {
                    Application appContext = AppContextHolder.getApplication();
                    FloatWinParam floatWinTotalParams = this.controller.floatWinParams;
                    RecordLiveManager param = this.controller.manager;
                    View.OnAttachStateChangeListener onAttachStateChangeListener = this.controller.attachStateListener;
                    // This exception is not caught here, so a null context or param escapes
                    // handleMessage on the handler's thread.
                    if (appContext == null || floatWinTotalParams == null) {
                        throw new IllegalArgumentException("Wrong arguments were passed to createSmallWindow() method (Context & FloatWinVideoParam reference must not be null)");
                    }
                    WindowManager wm = ResourceHelper.getWindowManager(appContext);
                    // The view is created only on the first message 1; later messages reuse it and
                    // its layout params, so controller params changed after creation are not
                    // picked up until floatWindowView is cleared.
                    if (ResourceHelper.floatWindowView == null) {
                        ResourceHelper.floatWindowView = new LivingFloatWindowView(appContext, floatWinTotalParams, param);
                        ResourceHelper.floatWindowView.addOnAttachStateChangeListener(onAttachStateChangeListener);
                        ResourceHelper.layoutParams = new WindowManager.LayoutParams();
                        WindowManager.LayoutParams params = ResourceHelper.layoutParams;
                        boolean smartMode = false;
                        if (ResourceHelper.isFlyme()) {
                            try {
                                String display = Build.DISPLAY;
                                // For example, a display of "Flyme 6.3..." becomes "3..." after
                                // the replace, its first character parses to 3, and since 3 >= 3
                                // smartMode is set; a display of exactly "Flyme 6." throws on
                                // substring and is caught below.
                                if (display.startsWith("Flyme 6.") && StringUtil.parseIntSafe(display.replace("Flyme 6.", "").substring(0, 1)) >= 3) {
                                    smartMode = true;
                                }
                            } catch (Exception e) {
                                CLog.e("DeviceInfo", e);
                            }
                        }
                        // Chosen in order: smartMode below O gives TYPE_SYSTEM_ERROR, O and up
                        // gives TYPE_APPLICATION_OVERLAY, N_MR1 up to O gives TYPE_SYSTEM_ALERT,
                        // and older devices get TYPE_SYSTEM_ALERT on OPPO or MIUI 8+, otherwise
                        // TYPE_TOAST.
                        int windowType = smartMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : ResourceHelper.isManufacturer("OPPO") || (ResourceHelper.isManufacturer("MIUI") && ResourceHelper.getMiuiVersion() >= 8) ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST;
                        params.type = windowType;
                        ResourceHelper.layoutParams.format = 1;
                        ResourceHelper.layoutParams.flags = 40;
                        ResourceHelper.layoutParams.gravity = 51;
                        ResourceHelper.layoutParams.width = LivingFloatWindowView.windowViewWidth;
                        ResourceHelper.layoutParams.height = LivingFloatWindowView.windowViewHeight;
                        WindowManager.LayoutParams layoutParams = ResourceHelper.layoutParams;
                        DisplayMetrics displayMetrics = ResourceHelper.getResources() != null ? ResourceHelper.getResources().getDisplayMetrics() : null;
                        // Centres the window horizontally: a 1080 px wide screen and a 300 px view
                        // give x = (1080 - 300) / 2 = 390; without display metrics the -1 width
                        // makes x negative.
                        layoutParams.x = ((displayMetrics != null ? displayMetrics.widthPixels : -1) - LivingFloatWindowView.windowViewWidth) / 2;
                        ResourceHelper.layoutParams.y = ResourceHelper.dpToPx(AppContextHolder.getApplication(), 50.0f);
                        ResourceHelper.floatWindowView.setParams(ResourceHelper.layoutParams);
                    }
                    try {
                        // Skipping the add when already showing keeps the same view from being
                        // added twice.
                        if (!ResourceHelper.isFloatWindowShowing()) {
                            wm.addView(ResourceHelper.floatWindowView, ResourceHelper.layoutParams);
                            ResourceHelper.floatWindowAdded = true;
                        }
                    } catch (WindowManager.BadTokenException e) {
                        CLog.e("FloatWindowManager", e);
                        Log.e("FloatWindowManager", "createSmallWindow addview error deviceInfo=" + DeviceInfo.getDeviceModel() + "  version= " + Build.VERSION.SDK_INT, true);
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
