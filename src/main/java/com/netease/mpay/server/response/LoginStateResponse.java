/*
 * Holds a login's state: account and channel, QR polling values, verification steps, bind and
 * real-name status, and external account data. Its helper methods read these fields to decide
 * whether SMS or another verification is needed, whether a proposed password is acceptable and
 * whether the bind details are complete.
 */
package com.netease.mpay.server.response;

import android.text.TextUtils;

import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.config.model.ExitInfo;

import java.util.ArrayList;

public class LoginStateResponse extends BaseResponse {

    public String lastAccount = null;
    public boolean autoLogin = false;
    public boolean passwordSet = false;
    public int errorCount = 0;
    public String channelName = null;
    public boolean smsEnabled = true;
    public String deviceId;
    public String accountName;
    public String nickname = null;
    public String avatarUrl = null;
    public String qrCode = null;
    public String qrUrl = null;
    /**
     * Starts at -1 rather than 0, so an unset value stays distinct from a zero interval.
     */
    public int pollInterval = -1;
    public String lastError = null;

    public Boolean authorized;
    public int status;
    public String tipText;
    public VerifyState verifyState;
    public ArrayList<ExitInfo.BindItem> bindList;
    public BindInfo bindInfo;
    public boolean needBind;
    public long expireTime;
    public int loginType;
    public String ticket;
    public String userName;
    public int bindCount;
    public String token;
    public String phoneNumber;
    public String extra;
    public String hint;
    public int retryTimes;
    public boolean autoRegister;
    public String mobile;
    public String uid;
    public int serverLoginType;
    public String bindUid;
    public String clientUsername;
    public String linkedAccount;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public int mobileBindStatus;
    public String extAccessToken;
    public String extInfoJson;
    public String extAccountId;
    public int platform = -1;
    public boolean needAas;
    public boolean aasForced;
    public int onlineTime;
    public String loginChannel;

    /**
     * True only when a verify state exists and one of its steps is VERIFY_SMS.
     */
    public boolean needsSmsVerification() {
        return verifyState != null
                && verifyState.hasStep(VerifyState.VerifyStep.VERIFY_SMS);
    }

    /**
     * Rejects an empty password, guest or mobile login types, an account with no name, and a
     * password equal to accountName or lastAccount; for example, accountName "abc" with password
     * "abc" fails.
     */
    public boolean isValidNewPassword(String password) {
        return !TextUtils.isEmpty(password)
                && !LoginTypes.isGuestOrMobile(loginType)
                && !TextUtils.isEmpty(accountName)
                && !TextUtils.equals(password, accountName)
                && !TextUtils.equals(password, lastAccount);
    }

    public boolean isAvailable() {
        return authorized;
    }

    /**
     * True when some verification step exists but none is SMS; a state with an SMS step returns
     * false here and true from needsSmsVerification.
     */
    public boolean needsExtraVerify() {
        return verifyState != null
                && verifyState.getStepCount() > 0
                && !needsSmsVerification();
    }

    public String getDisplayName() {
        if (7 == loginType) {
            return channelName;
        }
        return qrUrl;
    }

    /**
     * Complete only when bindInfo exists and both its name and idCard are non-empty.
     */
    public boolean hasBindInfo() {
        return bindInfo != null && !TextUtils.isEmpty(bindInfo.name) && !TextUtils.isEmpty(bindInfo.idCard);
    }
}
