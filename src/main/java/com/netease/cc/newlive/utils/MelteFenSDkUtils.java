/*
 * Static helpers that fill a LiveItem's LiveConfig with a screen-derived input size and derive an
 * encoder-friendly video size from it, plus device-name, Wi-Fi address and random-ID helpers.
 * getRealScreenInfo sets the input size and density from the default display, but only while one
 * of them is still zero. adjustVideoResolution then recomputes the video size from those values,
 * rounding each side down to a multiple of 16 through get16MultiableValue. scaleInputSize fits the
 * input size inside the video size. The methods keep no state of their own; they pass results only
 * through the LiveConfig they read and write.
 */
package com.netease.cc.newlive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.ccliveengine.LiveItem;

import java.util.UUID;

public class MelteFenSDkUtils {


    /**
     * Any exception, such as one from a null context, is logged and swallowed, so the config may
     * be left unchanged.
     */
    public static void getRealScreenInfo(Context context, LiveItem liveItem){
        try {
            if (liveItem != null && liveItem.liveConfig != null) {
                DisplayMetrics dm;
                dm = new DisplayMetrics();
                int orientation = context.getApplicationContext().getResources().getConfiguration().orientation;
                int inputWidth = 0;
                int inputHeight = 0;
                // From API 17, getRealMetrics reports the full panel size including system-bar
                // areas; older devices fall back to getMetrics, which excludes them.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Display display = ((WindowManager) context.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    display.getRealMetrics(dm);
                } else {
                    Display display = ((WindowManager) context.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    display.getMetrics(dm);
                }
                // A config whose input width, height and dpi are all nonzero is never overwritten
                // here.
                if (liveItem.liveConfig.getInputWidth() == 0 || liveItem.liveConfig.getInputHeight() == 0 || liveItem.liveConfig.getScreenDpi() == 0) {
                    // Pixels are kept as measured when the device orientation matches the config
                    // (0 = portrait, 1 = landscape), otherwise swapped; e.g. a portrait 1080x2340
                    // screen with config orientation 1 gives input 2340x1080.
                    if ((orientation == Configuration.ORIENTATION_PORTRAIT && liveItem.liveConfig.getOrientation() == 0) || (orientation == Configuration.ORIENTATION_LANDSCAPE && liveItem.liveConfig.getOrientation() == 1)) {
                        inputWidth = dm.widthPixels;
                        inputHeight = dm.heightPixels;
                    } else {
                        inputWidth = dm.heightPixels;
                        inputHeight = dm.widthPixels;
                    }
                    liveItem.liveConfig.setInputSize(inputWidth, inputHeight, dm.densityDpi);
                }
            }
        }catch (Exception e){
            LogUtil.LOGF("error " + e.toString());
        }
    }

    /**
     * The context must be an Activity, since it is cast to one to reach the window manager.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
            display.getRealMetrics(dm);
        } else{
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
            display.getMetrics(dm);
        }
        return dm;
    }

    /**
     * Does nothing unless input and video width and height are all nonzero, which also keeps the
     * divisions below from dividing by zero.
     */
    public static void adjustVideoResolution(LiveItem liveItem ){
        if(liveItem == null){
            return;
        }
        LiveConfig liveConfig = liveItem.liveConfig;
        if (null != liveConfig) {
            if (liveConfig.getInputWidth() == 0
                    || liveConfig.getInputHeight() == 0
                    || liveConfig.getVideoWidth() == 0
                    || liveConfig.getVideoHeight() == 0) {
                return;
            }
            // Without screen matching, the configured video size is only rounded down to multiples
            // of 16.
            if (!liveConfig.isMatchVideoSizeWithScreen()) {
                liveConfig.setVideoSize(
                        get16MultiableValue(liveConfig.getVideoWidth()),
                        get16MultiableValue(liveConfig.getVideoHeight()));
            } else if (liveConfig.getOrientation() == 1) {
                // Landscape keeps the video width and derives the height from the input aspect;
                // e.g. width 1280 with input 2340x1080 gives 1280*1080/2340 = 590, rounded to 576.
                int videoHeight = liveConfig.getVideoWidth() * liveConfig.getInputHeight()
                        / liveConfig.getInputWidth();

                liveConfig.setVideoSize(
                        get16MultiableValue(liveConfig.getVideoWidth()),
                        get16MultiableValue(videoHeight));
            } else {
                // Otherwise the video height is kept and the width is derived; e.g. height 720
                // with input 1080x2340 gives 332, rounded to 320.
                int videoWidth = liveConfig.getVideoHeight() * liveConfig.getInputWidth()
                        / liveConfig.getInputHeight();
                liveConfig.setVideoSize(
                        get16MultiableValue(videoWidth),
                        get16MultiableValue(liveConfig.getVideoHeight()));
            }
        }
    }

    /**
     * liveItem, its liveConfig and nonzero input width and height are required, because they are
     * dereferenced and divided by without checks.
     */
    public static void scaleInputSize(LiveItem liveItem){
        LiveConfig config = liveItem.liveConfig;
        int inputWidth = config.getInputWidth();
        int inputHeight = config.getInputHeight();
        int targetVideoWidth = config.getVideoWidth();
        int targetVideoHeight = config.getVideoHeight();

        int scaledWidth = 0;
        int scaledHeight = 0;
        // The ratios are compared by cross-multiplication, so fractional aspect ratios such as
        // 16:9 and 4:3 are told apart.
        if((long) inputWidth * targetVideoHeight > (long) targetVideoWidth * inputHeight){
            // Input wider than the target is pinned to the target width; e.g. 2340x1080 into
            // 1280x720 gives 1280x590, while 1920x1080 into the same target takes the else branch
            // and gives 1280x720.
            scaledHeight = inputHeight*targetVideoWidth/inputWidth;
            scaledWidth = targetVideoWidth;
        }else{
            scaledWidth = inputWidth*targetVideoHeight/inputHeight;
            scaledHeight = targetVideoHeight;
        }

        LogUtil.LOGI("scale input size " + inputWidth + " " + inputHeight + " scale " + scaledWidth + " " + scaledHeight);
        // The scaled width and height are logged and stored as the input size.
        liveItem.liveConfig.setInputSize(scaledWidth,scaledHeight);
    }


    /**
     * Rounds down to a multiple of 16, e.g. 590 becomes 576; zero and negative values give 0.
     */
    public static int get16MultiableValue(int val) {
        return val > 0 ? val - (val % 16) : 0;
    }

    public static String generateDeviceId() {
        // A UUID has 32 hex digits once its dashes are removed; the first 15 are kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 15);
    }

    public static String getWifiIp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        String ip = "";
        // Returns "" when Wi-Fi is disabled.
        if (wm.isWifiEnabled()) {
            WifiInfo wi = wm.getConnectionInfo();
            int ipAddress = wi.getIpAddress();
            ip = formatIpAddress(ipAddress);
        }
        return ip;
    }

    private static String formatIpAddress(int ipAdress) {
        return (ipAdress & 0xFF) + "." + ((ipAdress >> 8) & 0xFF) + "."
                + ((ipAdress >> 16) & 0xFF) + "." + (ipAdress >> 24 & 0xFF);
    }

    public static String getDeviceName(){
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }
}
