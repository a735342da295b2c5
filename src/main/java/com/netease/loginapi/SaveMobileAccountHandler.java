/*
 * Saves the mobile account carried by an RMobileAccountWrap result into the builder's config;
 * other results and a missing account are skipped, and false is always returned.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.loginapi.library.vo.RMobileAccountWrap;

public class SaveMobileAccountHandler extends ResultHandler {
    @Override
    public boolean handle(Object result, URSAPIBuilder builder, int count, Object meta) {
        if (result instanceof RMobileAccountWrap) {
            UrsUser mobileAccount = ((RMobileAccountWrap) result).getMobileAccount();
            if (mobileAccount != null)
                mobileAccount.saveToSp(builder.getConfig());
        }
        return false;
    }
}
