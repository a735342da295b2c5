package com.telderex.config;

/**
 * 一些特定的常量，非开放接口相关的
 */
public interface YiKeConstants {

    /**
     * 申请READ_PHONE_STATE权限
     */
    int REQUEST_PERMISSION_READ_PHONE = 2002;

}
