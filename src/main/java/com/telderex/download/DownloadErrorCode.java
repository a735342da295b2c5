/*
 * Defines the download module's integer error codes, each formed as BASE_CODE plus a fixed offset,
 * so all sixteen fall in one block from 10001 to 10016; Downloader.Listener.onFailed documents its
 * code argument as one of these.
 */
package com.telderex.download;

/**
 * 下载模块自定义错误码
 * <p>
 * 约定:
 * {@link #BASE_CODE} +  error code
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
public interface DownloadErrorCode {
    // Every code below is derived from this base, so changing it renumbers all of them at once:
    // with 10000, FILE_MD5_ERROR is 10001 and SUFFIX_MODIFY_FAIL is 10016.
    int BASE_CODE = 10000;

    /**
     * 文件md5校验失败
     */
    int FILE_MD5_ERROR = BASE_CODE + 1;
    /**
     * 下载时文件不完整
     */
    int INCOMPLETE_FILE = BASE_CODE + 2;
    /**
     * 磁盘空间不足
     */
    int DOWNLOADING_STORAGE_SPACE_ERROR = BASE_CODE + 3;
    /**
     * 分段任务出现异常
     */
    int ADDITIONAL_TASK_ERROR = BASE_CODE + 4;
    /**
     * 请求返回内容长度错误
     */
    int HTTP_LEN_ERROR = BASE_CODE + 5;
    /**
     * 网络请求已达最大次数
     */
    int RETRY_MAX_ERROR = BASE_CODE + 6;

    /**
     * 解压资源错误
     */
    int RES_DECOMPRESS_ERROR = BASE_CODE + 7;
    /**
     * 解压前置资源错误
     */
    int RES_PRE_DECOMPRESS_ERROR = BASE_CODE + 8;

    /**
     * 检查资源失败
     */
    int RES_CHECK_ERROR = BASE_CODE + 9;
    /**
     * 没有找到需要下载的资源
     */
    int RES_NO_ASSETS = BASE_CODE + 10;
    /**
     * 未知的资源错误
     */
    int RES_UNKNOWN_ERROR = BASE_CODE + 11;

    /**
     * 找不到so配置名称
     */
    int RES_NO_FIND_SO_NAME = BASE_CODE + 12;

    /**
     * 主apk库文件不存在
     */
    int RES_MAIN_NOT_EXIST = BASE_CODE + 13;
    /**
     * 补丁文件不属于当前main
     */
    int RES_OTHER_PATCH = BASE_CODE + 14;

    /**
     * 不支持打该patch
     */
    int APPLY_PATCH_ERROR = BASE_CODE + 15;
    /**
     * 文件名修改失败
     */
    int SUFFIX_MODIFY_FAIL = BASE_CODE + 16;
}
