package com.netease.mpay;

import java.util.Map;

public interface CommonMpayExtCallback {
    /**
     * 注销成功。
     */
    public static final int ERR_CODE_ACCOUNT_HAS_BEEN_DELETED = 1419;

    /**
     * 已发送注销请求，请耐心等待。
     */
    public static final int ERR_CODE_ACCOUNT_IN_DELETION = 1418;

    /**
     * 保存客户端日志。
     *
     * @param log
     *            日志内容
     * @param tag
     *            标签
     * @param params
     *            参数
     */
    void onSaveClientLog(String log, String tag, Map<String, String> params);

    /**
     * 打开扫描二维码页面，请开发打开一个二维码扫码界面。
     */
    void onOpenQRCodeScanner(String apiInfo, String onQrcodeScanResultListener);

    /**
     * 注销后回调
     */
    void onDeleteAccountCallback(String accountId, int resultCode);
}
