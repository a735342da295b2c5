/*
 * Asks the server to force-quit sub accounts through LpTool.forceQuitServer. Each request is a
 * Bundle holding the account's uuid and flowId, plus the gid, appId, bizId and access key pair
 * from GConfig. quitInActiveAccount sends one request for each non-active account from
 * AppUserProfile that has a non-empty uuid. quitAccount sends one request for a uuid and flow id
 * supplied by the caller.
 */
package com.telderex.micro.multi;

import android.os.Bundle;
import android.text.TextUtils;

import com.telderex.micro.account.AppUserProfile;
import com.telderex.micro.account.SubAccount;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.tools.LpTool;

import java.util.List;

public class MultiHelper {

    /**
     * 退出 非激活状态的 订阅
     */
    public static void quitInActiveAccount()
    {
        List<SubAccount> accountList=AppUserProfile.getInstance().getAllAccounts();
        for (int index=0;index<accountList.size();index++){

            SubAccount subAccount=accountList.get(index);
            if(subAccount.isActive()){
                continue;
            }
            // Accounts without a uuid are skipped, and no request is made for them.
            if(!TextUtils.isEmpty(subAccount.getUuid())) {
                Bundle bundle = new Bundle();
                bundle.putString("uuid",  subAccount.getUuid());
                // Integer.parseInt throws NumberFormatException if GConfig.getGID() is not a
                // decimal integer, which ends the loop and leaves later accounts unquit.
                bundle.putInt("gid", Integer.parseInt(GConfig.getGID()));
                bundle.putString("flowId", subAccount.getFlowId());
                bundle.putString("appId", GConfig.getAppId());
                bundle.putString("bizId", GConfig.getBizId());
                bundle.putString("accessKey", GConfig.getAccessKey());
                bundle.putString("accessKeySecret", GConfig.getAccessKeySecret());
                LpTool.forceQuitServer(bundle);
            }
        }
    }

    /**
     * Builds the same bundle as the loop from the caller's arguments, with no check that uuid is
     * non-empty.
     */
    public static void  quitAccount(String uuid,String flowID)
    {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putInt("gid", Integer.parseInt(GConfig.getGID()));
        bundle.putString("flowId", flowID);
        bundle.putString("appId", GConfig.getAppId());
        bundle.putString("bizId", GConfig.getBizId());
        bundle.putString("accessKey", GConfig.getAccessKey());
        bundle.putString("accessKeySecret", GConfig.getAccessKeySecret());
        LpTool.forceQuitServer(bundle);
    }

}
