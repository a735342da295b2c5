/*
 * Result handler that ignores the result itself, wipes the login data held by the builder's config
 * when one exists, and returns false.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * 清除本地登录数据的结果处理
 */
public class ClearLoginHandler extends ResultHandler {
    @Override
    public boolean handle(Object result, URSAPIBuilder builder, int count, Object meta) {
        NEConfig config = builder.getConfig();
        if (config != null) {
            config.clearLoginData();
        }
        return false;
    }
}
