/*
 * Assorted static helpers for a live-streaming client: reading the CPU model through a hidden
 * Build method, device and Wi-Fi address strings, the requested orientation, a local RTMP URL, a
 * frame rate, a debug dump of float pairs and a Unicode-escaping text converter. mergeBitmap
 * places two images side by side; it first has scaleAndCropBitmap center-crop and scale each image
 * to half the target width. It then draws both halves onto a new canvas and recycles the
 * intermediate crops. None of the methods share state.
 */
package com.netease.cc.newlive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class MelteFenUtils {

    /**
     * Build.getString is private, so it is found by reflection and made accessible to read the
     * system property "ro.arch". If that property reads "unknown", "ro.board.platform" is used
     * instead. On any reflection failure the stack trace is printed and "" is returned.
     */
    public static String getCPUModel(){
        Class<?> build = Build.class;
        String CPUModel = "";
        try {
            // 利用反射获取 CPU model
            Method getString = build.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            CPUModel = (String) getString.invoke(null, "ro.arch");
            if ("unknown".equals(CPUModel)) {
                CPUModel = (String) getString.invoke(null, "ro.board.platform");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CPUModel;
    }

    public static String getDeviceName(){
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * Prints two values per line, treating the array as x,y pairs; the tag is written as the first
     * line and the whole text is logged under the log tag "updateTextureArr".
     */
    public static void printArr(String tag, float[] arr){
        String printStr = tag + "\n";
        for(int i=0;i<arr.length;i+=2){
            printStr += arr[i] + " " + arr[i+1] + "\n";
        }
        Log.i("updateTextureArr",printStr);
    }

    public static String getWifiIp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        String ip = "";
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

    /**
     * Returns 1 only when the requested orientation is exactly SCREEN_ORIENTATION_LANDSCAPE, so
     * sensor or reverse landscape also give 0; the context must be an Activity because of the
     * cast.
     */
    public static int getOrientation(Context context) {
        int orientation = 0;
        if (null != context) {
            Activity activity = ((Activity) context);
            if (activity != null) {
                orientation = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        ? 1
                        : 0;
            }
        }
        return orientation;
    }

    private static final String DEFAULT_RTMP_PORT = "1935";

    public static String getRtmpBridgePushurl(Context context) {
        return "rtmp://" + getWifiIp(context) + ":" + DEFAULT_RTMP_PORT;
    }

    /**
     * Integer division truncates: e.g. 305 frames over a runTime of 10 gives 30.
     */
    public static int calRealFps(int renderFrameCount,int runTime){
        return renderFrameCount/runTime;
    }

    /**
     * @param bitmap1 左边图像
     * @param bitmap2 右边图像
     * @param width   整个视频的宽度
     * @param height  整个视频的高度
     */
    public static Bitmap mergeBitmap(Bitmap bitmap1, Bitmap bitmap2, int width, int height) {
        if (bitmap1 == null || bitmap2 == null || width == 0 || height == 0) {
            return null;
        }
        Bitmap merge = null;
        boolean mergefailed = false;
        Bitmap bitmap1_crop = null;
        Bitmap bitmap2_crop = null;
        try {
            // The result uses the left image's pixel config; each half is width / 2 wide, so with
            // an odd width the rightmost column stays blank.
            merge = Bitmap.createBitmap(width, height, bitmap1.getConfig());
            bitmap1_crop = scaleAndCropBitmap(bitmap1, width / 2, height);
            bitmap2_crop = scaleAndCropBitmap(bitmap2, width / 2, height);
            if (bitmap1_crop == null || bitmap2_crop == null) {
                LogUtil.LOGE("bitmap1_crop:" + (bitmap1_crop != null) + "bitmap2_crop:" + (bitmap2_crop != null));
                mergefailed = true;
            } else {
                LogUtil.LOGF("save left:" + bitmap1_crop.getWidth() + " x " + bitmap1_crop.getHeight() + " right:" + bitmap2_crop.getWidth() + " x " + bitmap2_crop.getHeight() + " target:" + width + " x " + height);
                Canvas canvas = new Canvas(merge);
                if (bitmap1_crop != null) {
                    canvas.drawBitmap(bitmap1_crop, 0, 0, null);
                }
                if (bitmap2_crop != null) {
                    // The right half starts at x = width / 2, e.g. at 640 for a 1280x720 target,
                    // where each crop is 640x720.
                    canvas.drawBitmap(bitmap2_crop, width / 2, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LOGE("[error] merge bitmap exception:" + e.toString());
        } finally {
            // The crops are only intermediates and are recycled even after an exception; the
            // caller's source bitmaps are never recycled.
            if (bitmap1_crop != null) {
                bitmap1_crop.recycle();
            }
            if (bitmap2_crop != null) {
                bitmap2_crop.recycle();
            }
        }
        // When either crop failed, the caller gets null instead of a blank merge bitmap.
        if (mergefailed) {
            return null;
        }
        return merge;
    }

    /**
     * 图片缩放并裁剪
     *
     * @param bitmap           原图片
     * @param targetVideoWidth 目标图片宽
     * @param targetVideoHeight  目标图片高
     */
    private static Bitmap scaleAndCropBitmap(Bitmap bitmap, int targetVideoWidth, int targetVideoHeight) {
        if (bitmap == null) {
            return null;
        }
        int picwidth = bitmap.getWidth();
        int picheight = bitmap.getHeight();
        float scale;
        if (picwidth == 0 || picheight == 0) {
            LogUtil.LOGE("[Error] pic param error width:" + picwidth + " height:" + picheight);
            return null;
        }
        Bitmap bitmap_process = null;

        try {
            Matrix matrix = new Matrix();
            int cutPicWidth;
            int cutPicHeight;
            int posX;
            int posY;
            // A target taller in proportion than the picture keeps the full height and trims the
            // width. E.g. a 1920x1080 picture into 640x720 crops a 960x1080 center strip from x =
            // 480, scaled by 0.667.
            if ((float) targetVideoHeight / (float) targetVideoWidth > (float) picheight / (float) picwidth) {
                cutPicWidth = picheight * targetVideoWidth / targetVideoHeight;
                cutPicHeight = picheight;
                // Both ratios in max are equal up to integer rounding, and the larger one is used
                // so the scaled crop is not smaller than the target.
                scale = Math.max((float) targetVideoHeight / (float) picheight, (float) targetVideoWidth / (float) cutPicWidth);
            } else {
                cutPicWidth = picwidth;
                cutPicHeight = picwidth * targetVideoHeight / targetVideoWidth;
                scale = Math.max((float) targetVideoHeight / (float) cutPicHeight, (float) targetVideoWidth / (float) picwidth);
            }
            matrix.postScale(scale, scale);
            posX = (picwidth - cutPicWidth) / 2;
            posY = (picheight - cutPicHeight) / 2;
            LogUtil.LOGI("MelteFenUtils", "[Magic] picwidth:" + picwidth + " picheight:" + picheight + " targetVideoWidth:" + targetVideoWidth + " targetVideoHeight:" + targetVideoHeight + " cutPicWidth:" + cutPicWidth + " cutPicHeight:" + cutPicHeight + " posX:" + posX + " posY:" + posY + " scale:" + scale);
            bitmap_process = Bitmap.createBitmap(bitmap, posX, posY, cutPicWidth, cutPicHeight, matrix, false);
        } catch (Exception e) {
            LogUtil.LOGE("[Error] getScaledBitmap " + e.toString());
        }
        return bitmap_process;
    }


    public static String utf8ToUnicode(String inStr) {
        char[] myBuffer = inStr.toCharArray();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inStr.length(); i++) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(myBuffer[i]);
            if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                sb.append(myBuffer[i]);
            } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    && myBuffer[i] >= 0xFF01 && myBuffer[i] <= 0xFF5E) {
                sb.append((char) (myBuffer[i] - 65248));
            } else {
                String escaped = String.format("\\u%04x", (int) myBuffer[i]);
                sb.append(escaped.toLowerCase());

            }
        }
        return sb.toString();
    }
}
