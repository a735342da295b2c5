/*
 * Turns download, install, stream and native status events into numbered statuses with a Bundle of
 * details, and delivers them to one OnStatusListener. Each public method builds its Bundle and
 * then goes through postCallback, which posts to the main-thread executor so the listener runs
 * there, whatever thread raised the event. The listener is read when the posted task runs, not
 * when it is queued, and with no listener the event is dropped. Codes this class defines itself
 * start at 2581, while lpOnError, lpOnStatus and lpOnStatusEx pass on the codes they receive.
 */
package com.telderex.sdk.play.mvp;

import android.os.Bundle;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.StringUtils;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.install.ApkInstallDetector;
import com.telderex.sdk.OnStatusListener;
import com.telderex.statistics.StatisticsConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHelper {

    /**
     * Holds a single listener; a later addOnStatusListener call replaces the earlier one rather
     * than adding another.
     */
    private OnStatusListener mOnStatusListener;
    private static final String TAG = "CallbackHelper";
    /**
     * Base for this class's own codes: base + 1 gives 2581 for download start, up to base + 19 =
     * 2599 for the popup; no constant is defined for offsets 11 and 16.
     */
    private static final int STATUS_YIKE_BASE = 2580;
    /**
     * 开始下载 <br>
     * bundle = message
     */
    public static final int STATUS_DOWNLOAD_START = STATUS_YIKE_BASE + 1;
    /**
     * 下载完成 <br>
     * bundle = message
     */
    public static final int STATUS_DOWNLOAD_FINISH = STATUS_YIKE_BASE + 2;
    /**
     * 下载进度，0~100<br>
     * bundle = progress_float, progress, message
     */
    public static final int STATUS_DOWNLOAD_PROGRESS = STATUS_YIKE_BASE + 3;
    /**
     * 安装完成<br>
     * bundle = message, packageName
     */
    public static final int STATUS_INSTALL_COMPLETED = STATUS_YIKE_BASE + 4;
    /**
     * 下载失败<br>
     * bundle = failCode, message
     */
    public static final int STATUS_DOWNLOAD_FAIL = STATUS_YIKE_BASE + 5;
    /**
     * 弱网状态<br>
     * bundle = message
     */
    public static final int STATUS_WEAK_CONNECT = STATUS_YIKE_BASE + 6;
    /**
     * RT信息<br>
     * bundle = kbps, lossRate, rtt, fps
     */
    public static final int STATUS_RT_STREAM_INFO = STATUS_YIKE_BASE + 7;
    /**
     * 硬件性能低不足以支持游戏<br>
     * bundle = message
     */
    public static final int STATUS_LOW_HARDWARE = STATUS_YIKE_BASE + 8;
    /**
     * 无法获取配置信息<br>
     * bundle = message
     */
    public static final int STATUS_CONFIG_NO_FETCH = STATUS_YIKE_BASE + 9;
    /** 资源下载完成 */
    public static final int STATUS_RES_DOWNLOAD_FINISH = STATUS_YIKE_BASE + 10;
    /** 后台预下载资源暂停 */
    public static final int STATUS_DOWNLOAD_PAUSED = STATUS_YIKE_BASE + 12;
    /** 后台预下载资源恢复 */
    public static final int STATUE_DOWNLOAD_RESUMED = STATUS_YIKE_BASE + 13;
    /**
     * 预下载调试信息 <br>
     * STRING msg <br>
     */
    public static final int STATUE_DOWNLOAD_INFO = STATUS_YIKE_BASE + 14;
    /**
     * 预下载统计信息回调 <br>
     * INT speed_kbps 下载速度 <br>
     * LONG total_size 总大小 <br>
     * LONG current_size 当前大小 <br>
     * STRING message <br>
     */
    public static final int STATUE_DOWNLOAD_SPEED = STATUS_YIKE_BASE + 15;
    /** 刷新浮窗UI, bundle = state */
    public static final int STATUE_DOWNLOAD_REFRESH_UI = STATUS_YIKE_BASE + 17;
    /**
     * 全量资源预下载完成
     */
    public static final int STATUE_FULL_DOWNLOAD = STATUS_YIKE_BASE + 18;

    /**
     * 后台游戏下载弹窗
     */
    public static final int STATUE_DOWNLOAD_POPUP = STATUS_YIKE_BASE + 19;

    public void addOnStatusListener(OnStatusListener listener) {
        mOnStatusListener = listener;
    }

    /**
     * Errors always set the exit flag to true and carry only the message.
     */
    public void lpOnError(int statusCode, int reportCode, String message) {
        LogUtil.d(TAG, "lpOnError: errorCode = " + statusCode + ", reportCode = " + reportCode + ", message = " + message);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        postCallback(statusCode, reportCode, true, bundle);
    }

    public void lpOnStatus(int statusCode, int param1, int param2, int reportCode, String message) {
        LogUtil.d(TAG, "lpOnStatus: statusCode = " + statusCode + ", value1 = " + param1
                + ", value2 = " + param2 + ", reportCode = " + reportCode + ", message = " + message);
        Bundle bundle = new Bundle();
        // Codes not listed fall to default and produce no callback. The groups differ only in the
        // exit flag and in whether param1 is added, as left for 2010 and rotation for 2054; param2
        // is only logged.
        switch (statusCode) {
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2006:
            case 2040:
            case 2095:
                bundle.putString("message", message);
                postCallback(statusCode, reportCode, false, bundle);
                break;
            case 2007:
            case 2016:
            case 2020:
            case 2022:
            case 2057:
                bundle.putString("message", message);
                postCallback(statusCode, reportCode, true, bundle);
                break;
            case 2009:
            case 2011:
            case 2012:
            case 2013:
                bundle.putString("message", message);
                postCallback(statusCode, reportCode, true, bundle);
                break;
            case 2010:
                bundle.putInt("left", param1);
                bundle.putString("message", message);
                postCallback(statusCode, reportCode, false, bundle);
                break;
            case 2052:
            case 2053:
                bundle.putString("message", message);
                postCallback(statusCode, reportCode, false, bundle);
                break;
            case 2054:
                bundle.putInt("rotation", param1);
                bundle.putString("message", message);
                postCallback(statusCode, reportCode, false, bundle);
                break;
            case 2058:
                // The message must be JSON, with missing keys defaulting to an empty string, or to
                // -1 for areaType. The values go into StatisticsConfiguration before the listener
                // is told.
                try {
                    final JSONObject object = new JSONObject(message);
                    final String flowId = object.optString("flowid", "");
                    final String userId = object.optString("uuid", "");
                    final int areaType = object.optInt("areaType", -1);
                    StatisticsConfiguration.setFlowId(flowId);
                    StatisticsConfiguration.setUserId(userId);
                    StatisticsConfiguration.setAreaType(areaType);
                    bundle.putString("uuid", userId);
                    bundle.putString("flowId", flowId);
                    bundle.putInt("areaType", areaType);
                    postCallback(statusCode, reportCode, false, bundle);
                    return;
                } catch (JSONException e) {
                    // The JSONObject constructor throws before any setter runs, so the statistics
                    // are left untouched and no callback is posted.
                    e.printStackTrace();
                    return;
                }
            default:
                break;
        }
    }

    public void lpOnStatusEx(int statusCode, int reportCode, String json) {
        LogUtil.d(TAG, "lpOnStatusEx: statusCode = " + statusCode + ", reportCode = " + reportCode + ", params = " + json);
        Bundle bundle = new Bundle();
        // Only status 2008 is forwarded; other codes are just logged. Absent keys become 0 through
        // optInt.
        if (2008 == statusCode) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                bundle.putInt("rank", jsonObject.optInt("rank"));
                bundle.putInt("total", jsonObject.optInt("total"));
                bundle.putInt("ewtime", jsonObject.optInt("ewtime"));
            } catch (JSONException e) {
                // On malformed JSON the Bundle stays empty, but the callback below is still
                // posted.
                e.printStackTrace();
            }
            postCallback(statusCode, reportCode, false, bundle);
        }
    }

    public void downloadOnStarted() {
        Bundle bundle = new Bundle();
        bundle.putString("message", "开始下载游戏Apk");
        postCallback(STATUS_DOWNLOAD_START, 0, false, bundle);
    }

    public void downloadOnFinished(Bundle bundle, String packageName) {
        LogUtil.d(TAG, "downloadOnFinished pkgName = " + packageName);
        // Finish is reported only when the package is not already installed; otherwise nothing is
        // posted. The caller's Bundle is changed in place, and a null Bundle is posted as null
        // extras with no message.
        if(!ApkInstallDetector.isAppInstalled(YiKeUtil.sContext, packageName)) {
            if (bundle != null) {
                bundle.putString("message", "下载已完成");
            }
            postCallback(STATUS_DOWNLOAD_FINISH, 0, false, bundle);
        }
    }

    public void resDownloadOnFinished(Bundle bundle) {
        postCallback(STATUS_RES_DOWNLOAD_FINISH, 0, false, bundle);
    }

    public void downloadOnInfo(int maxSpeedBps, int avgSpeedBps, int trueSpeedBps, long costTimeMs) {
        // Runs only in debug mode; otherwise nothing is posted.
        if (YiKeConfig.lpDebugMode()) {
            // Integer division drops the fraction, e.g. 2500 ms shows as 2 s. Only the cap is
            // divided by 8 before formatting, e.g. 8000 becomes 1000; the other two speeds are
            // formatted as given.
            long costTime = costTimeMs / 1000;
            Bundle bundle = new Bundle();
            String msg = "限制速度: " + StringUtils.getTrafficStr(maxSpeedBps / 8) + "\n";
            msg += "实时速度: " + StringUtils.getTrafficStr(avgSpeedBps) + "\n";
            msg += "平均速度: " + StringUtils.getTrafficStr(trueSpeedBps) + "\n";
            msg += "耗时: " + costTime + " s";
            bundle.putString("msg", msg);
            postCallback(STATUE_DOWNLOAD_INFO, 0, false, bundle);
        }
    }

    public void downloadOnProgress(float progress) {
        Bundle bundle = new Bundle();
        bundle.putFloat("progress_float", progress);
        // The integer copy truncates, e.g. 42.9 becomes 42, while progress_float keeps the exact
        // value.
        bundle.putInt("progress", (int) progress);
        bundle.putString("message", "下载进行中");
        postCallback(STATUS_DOWNLOAD_PROGRESS, 0, false, bundle);
    }

    public void downloadOnDownInfo(int speed_kbps, long total_size, long current_size) {
        Bundle bundle = new Bundle();
        bundle.putInt("speed_kbps", speed_kbps);
        bundle.putLong("total_size", total_size);
        bundle.putLong("current_size", current_size);
        bundle.putString("message", "下载进行中");
        postCallback(STATUE_DOWNLOAD_SPEED, 0, false, bundle);
    }

    public void downloadOnFailed(int errCode, String msg, boolean forceFinish) {
        Bundle bundle = new Bundle();
        bundle.putInt("failCode", errCode);
        // The error code picks the message. 10003 keeps the caller's text and adds forceFinish.
        // 10007 moves the caller's text into needSize and replaces the message. 10008 keeps the
        // text unchanged, and every other code gets a fixed text. failCode always carries the code
        // as received.
        if (errCode == 10003) {
            bundle.putBoolean("forceFinish", forceFinish);
        } else if (errCode == 10002) {
            msg = "文件不完整";
        } else if (errCode == 10001) {
            msg = "文件MD5校验失败";
        } else if (errCode == 10005 || errCode == 10006) {
            msg = "CDN资源不可访问";
        } else if (errCode == 10007) {
            bundle.putString("needSize", msg);
            msg = "下载失败";
        } else if (errCode == 10008) {
            // 保留传入的信息
        } else {
            msg = "下载失败";
        }
        bundle.putString("message", msg);
        postCallback(STATUS_DOWNLOAD_FAIL, 0, false, bundle);
    }

    public void downloadOnPaused() {
        // Pause, resume, popup and full-download events send no extras, so the listener receives a
        // null Bundle.
        postCallback(STATUS_DOWNLOAD_PAUSED, 0, false, null);
    }

    public void downloadOnResumed() {
        postCallback(STATUE_DOWNLOAD_RESUMED, 0, false, null);
    }

    public void downloadOnPopup() {
        postCallback(STATUE_DOWNLOAD_POPUP, 0, false, null);
    }

    public void onVerifyWeakConnect() {
        Bundle bundle = new Bundle();
        bundle.putString("message", "当前网络较差");
        postCallback(STATUS_WEAK_CONNECT, 0, false, bundle);
    }

    public void installCompleted(String apkPath) {
        Bundle bundle = new Bundle();
        bundle.putString("message", "检测到安装成功");
        // Whatever string is passed is delivered under the packageName key.
        bundle.putString("packageName", apkPath);
        postCallback(STATUS_INSTALL_COMPLETED, 0, false, bundle);
    }

    public void onRTStreamInfo(RTParams params, int type) {
        Bundle bundle = new Bundle();
        // A positive type overrides the measured round-trip time, e.g. type 35 gives rtt 35, while
        // type 0 or below uses params.rtt; only one rtt value is ever written.
        if(type > 0) {
            bundle.putInt("rtt", type);
        }
        bundle.putInt("lossRate", params.lossRate);
        bundle.putInt("kbps", params.kbps);
        bundle.putInt("fps", params.fps);
        if(type <= 0) {
            bundle.putInt("rtt", params.rtt);
        }
        postCallback(STATUS_RT_STREAM_INFO, 0, false, bundle);
    }

    public void onHardwareLow() {
        Bundle bundle = new Bundle();
        bundle.putString("message", "设备性能不足");
        // Hardware and config failures set the exit flag, unlike the download events.
        postCallback(STATUS_LOW_HARDWARE, 0, true, bundle);
    }

    public void onConfigNoFetch() {
        Bundle bundle = new Bundle();
        bundle.putString("message", "无法获取配置信息");
        postCallback(STATUS_CONFIG_NO_FETCH, 0, true, bundle);
    }

    /**
     * Keeps only characters 48 to 57, the ASCII digits; e.g. "v1.2a" gives "12", and input with no
     * digits gives an empty string.
     */
    private static String trimChar(String strContent) {
        StringBuilder contentNumber = new StringBuilder();
        for (int i = 0; i < strContent.length(); i++) {
            if (strContent.charAt(i) >= 48 && strContent.charAt(i) <= 57) {
                contentNumber.append(strContent.charAt(i));
            }
        }
        return contentNumber.toString();
    }

    private void postCallback(final int statusCode, final int reportCode, final boolean bExit, final Bundle extras) {
        // The Bundle is passed by reference, so the listener sees any change a caller makes to it
        // before the task runs.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, so a listener set or cleared after posting decides
                // whether this event is delivered.
                if (null != mOnStatusListener) {
                    mOnStatusListener.onStatus(statusCode, reportCode, bExit, extras);
                }
            }
        });
    }

    public void onFloatPanelRefreshUI(int state, Bundle bundle) {
        // A given Bundle is modified in place; otherwise a new one holds only state.
        if (bundle != null) {
            bundle.putInt("state", state);
        } else {
            bundle = new Bundle();
            bundle.putInt("state", state);
        }
        postCallback(STATUE_DOWNLOAD_REFRESH_UI, 0, false, bundle);
    }

    public void onFullDownload() {
        postCallback(STATUE_FULL_DOWNLOAD, 0, false, null);
    }
}
