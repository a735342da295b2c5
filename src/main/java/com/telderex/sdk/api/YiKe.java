package com.telderex.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.telderex.micro.launch.GameDataSource;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.TaskCallback;

/**
 * Entry point of the SDK. In YiKeImpl, calls made before init, or on a device where
 * SystemUtils.isRunningCloud is true, either do nothing, return a default, or throw
 * IllegalStateException, depending on the method.
 */
public interface YiKe {
    /**
     * 初始化
     * 
     * @param context
     *            上下文
     * @param extras
     *            传入SDK的Bundle
     * @param dataSource
     *            数据源
     * @param callback
     *            回调
     */
    void init(Context context, Bundle extras, GameDataSource dataSource, InitCallback callback);

    /**
     * 设置回调
     * 
     * @param listener
     *            回调接口
     */
    void setOnStatusListener(OnStatusListener listener);

    /**
     * 设置渲染对象
     * 
     * @param renderTarget
     *            渲染对象
     */
    void setRenderTarget(ViewGroup renderTarget);

    /**
     * 启动下载
     */
    void startDownload();

    /**
     * 暂停下载
     */
    void pauseDownload();

    /**
     * 开始后台游戏下载
     */
    void startPopupDownload();

    /**
     * 恢复
     */
    void resume();

    /**
     * 暂停
     */
    void pause();

    /**
     * 启动游戏
     * 
     * @param appdata
     *            透传appdata给游戏
     */
    void start(String appdata, Bundle extras);

    /**
     * 释放资源
     */
    void release();

    /**
     * 开启下载
     */
    void enableDownload(boolean enable);

    /**
     * 设置拉流分辨率
     * 
     * @param level
     *            拉流分辨率等级
     */
    void setVideoLevel(int level);

    /**
     * 设置云服停留时间
     * 
     * @param time
     *            单位:分钟
     * @param prepareMin
     *            超时前发送通知的时间
     * @param customMin
     *            用户自定义参数
     */
    void setSessionTimeout(int time, int prepareMin, int customMin);

    /** 重启游戏 */
    void restartGame();

    /** 获取屏幕截图 */
    void captureFrame(final TaskCallback<Bitmap> callback);

    /**
     * 音频播放开关
     * 
     * @param mute
     *            是否静音
     */
    void setAudioMute(boolean mute);

    /** 设置应用切换回前台，重置使用时间和黑屏时间 */
    void setActiveState();

    /**
     * SDK状态信息
     * 
     * @return Bundle
     */
    Bundle getRTInfo();

    /** 主动取消预下载并立即安装 */
    void onRequestDownNowComplete();

    /** 点击显示悬浮框之后，立即让下载在后台进行 */
    void downloadInBackground();

    /** 状态检测目前是否在下载 */
    boolean isDownloading();

    /** 开始排队下载 */
    void startQueueDownload();

    /** 停止排队下载 */
    void stopQueueDownload();
}
