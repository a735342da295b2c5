/*
 * After a mail-user registration result, stores the new mail account in the builder's config as
 * the current EMAIL login, with its user name, SSN and token.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.library.vo.RRegisterMailUser;
import com.netease.loginapi.util.Trace;

public class SaveMailUserHandler extends ResultHandler {
    @Override
    public boolean handle(Object result, URSAPIBuilder builder, int count, Object meta) {
        if (result instanceof RRegisterMailUser) {
            RRegisterMailUser reg = (RRegisterMailUser) result;
            Object data = reg.getExposedData(false);
            if (data instanceof URSMailAccount) {
                NEConfig config = builder.getConfig();
                if (config != null) {
                    URSMailAccount mailUser = (URSMailAccount) data;
                    config.setAccountType(LoginOptions.AccountType.EMAIL);
                    // When the account has no user name, the SSN is stored as the user name
                    // instead.
                    String userName = TextUtils.isEmpty(mailUser.getUsername()) ?
                            mailUser.getSSN() : mailUser.getUsername();
                    config.setUserName(userName);
                    config.setSSN(mailUser.getSSN());
                    config.setToken(mailUser.getToken());
                }
                // The trace line is written even when there is no config and nothing was saved.
                Trace.p(SaveMailUserHandler.class, "Save mail user info");
            }
        }
        return false;
    }
}
