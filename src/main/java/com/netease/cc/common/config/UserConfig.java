/*
 * Static accessors read, write and remove the signed-in user's identity, login, payment-binding
 * and balance values in one key-value store named by ID. They use the inherited getString,
 * getLong, getInt and getBoolean helpers and the inherited setters and remove. Most getters come
 * in pairs: one takes a caller default, and the no-argument form passes a fixed one. Boolean keys
 * are written through CcUtils.putMmkvBoolean instead of an inherited setter. saveUserAccount also
 * writes through the SharedPreferences returned by getSharedPref, so the same ID is reached by
 * more than one write path. saveLoginInfo and saveUserAccount each group related keys into one
 * call, and no order between them is enforced here.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import meltefen.CcUtils;
import meltefen.StringUtil;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;

/**
 * Holds no instance state and every member is static; all keys below are read and written under
 * the single ID, so clear() and the per-key accessors act on the same store.
 */
public class UserConfig extends KVBaseConfig {
    /**
     * Store name passed as the first argument to every read, write and remove below; changing it
     * points all accessors at a different store, and values saved under the old name are no longer
     * read.
     */
    public static final String ID = "com.netease.cc.mobile.configuration";

    // Entries
    public static final String CC_UID = "uid";
    /**
     * Key strings are the persisted names, so renaming one makes reads miss values already saved
     * under the old string; CC_UID, CC_EID, CC_CID and CC_ACCOUNT are also written directly by
     * saveUserAccount and must stay the same there.
     */
    public static final String CC_EID = "eid";
    public static final String CC_CID = "cid";
    public static final String CC_ACCOUNT = "account";
    public static final String CC_USERNAME = "username";
    public static final String CC_USERLABEL = "label";
    public static final String CC_NICKNAME = "userNickName";
    public static final String CC_URSTOKEN = "ursToken";
    public static final String CC_GENDER = "userGender";
    public static final String COMMPACT_PICURL = "userPUrl";
    public static final String COMMPACT_PICTYPE = "userPType";
    public static final String COMMPACT_LIVE = "live_title";
    public static final String LOGIN_TYPE = "login_type";
    public static final String LOGIN_STATE = "loginstate";
    public static final String LOGIN_PHONE_NUM = "login_phone_number";
    public static final String USER_BIND_PHONE = "user_bind_phone";
    public static final String USER_REAL_BIND_PHONE = "user_real_bind_phone";
    public static final String USER_ALIPAY_NAME = "user_alipay_name";
    public static final String USER_ALIPAY_AVATAR = "user_alipay_avatar";
    public static final String USER_ALIPAY_BIND = "user_alipay_bind_status";
    public static final String USER_ZHIMA_BIND = "user_zhima_bind_status";

    /**
     * Balance keys are stored and read as long values, and each no-argument getter for them passes
     * 0 as the default.
     */
    public static final String USER_DIAMOND_NUM = "lUserDiamondNum";
    public static final String USER_DIAMOND_COIN_NUM = "lUserDiamondCoinNum";
    public static final String USER_SILVER_COIN_NUM = "lUserSilverCoinNum";
    public static final String USER_GLOD_COIN_NUM = "lUserGlodCoinNum";
    /**
     * The free and paid counts are summed by getUserCTicket; the iOS paid count below is kept
     * under its own key and is not part of that sum.
     */
    public static final String USER_CTICKET_FREE_NUM = "lUserCTicketFreeNum";
    public static final String USER_CTICKET_PAID_NUM = "lUserCTicketPaidNum";
    public static final String USER_CTICKET_IOS_PAID_NUM = "lUserCTicketIOSPaidNum";

    public static final String USER_VIDEO_AUTH_URI = "video_auth_uri";
    public static final String USER_VIDEO_AUTH_UPLOAD_URL = "video_auth_upload_url";

    public static final String USER_ZHIMA_AUTH_BIZ_NO = "biz_no";

    /**
     * Passes ID to the inherited clear, which is the same store every accessor here uses, so
     * login, balance and profile keys are all reached by this one call rather than by per-key
     * remove calls.
     */
    public static void clear() {
        clear(ID);
    }

    public static String getBindPhone(String defValue) {
        return getString(ID, USER_BIND_PHONE, defValue);
    }

    public static String getBindPhone() {
        return getBindPhone("");
    }

    /**
     * Returns the sum of free and paid C tickets.
     */
    public static long getUserCTicket() {
        long freeNum = getUserCTicketFree();
        long paidNum = getUserCTicketPaid();
        // Plain long addition of the two stored counts, each read with a default of 0; for example
        // free 3 and paid 5 give 8, and with neither key stored the result is 0.
        long result = freeNum + paidNum;
        // Logs the total on every call, so each read of the ticket balance adds one info line.
        Log.i("TAG_DEBUG_C_MONEY", "getUserCTicket = " + result);
        return result;
    }

    public static String getLiveTitle(String defVal) {
        return getString(ID, COMMPACT_LIVE, defVal);
    }

    public static String getLoginPhoneNumber() {
        return getString(ID, LOGIN_PHONE_NUM, "");
    }

    public static boolean getLoginState(boolean defVal) {
        return getBoolean(ID, LOGIN_STATE, defVal);
    }

    /**
     * Passes false as the default, so when no state is stored this reads as logged out; isLogin
     * relies on this overload.
     */
    public static boolean getLoginState() {
        return getLoginState(false);
    }

    public static String getUserAccount(String defVal) {
        return getString(ID, CC_ACCOUNT, defVal);
    }

    public static String getUserAccount() {
        return getUserAccount("");
    }

    public static String getUserAlipayNickAvatar() {
        return getUserAlipayNickAvatar("");
    }

    public static long getUserDiamondNum(long defVal) {
        return getLong(ID, USER_DIAMOND_NUM, defVal);
    }

    public static long getUserDiamondNum() {
        return getUserDiamondNum(0);
    }

    public static String getUserEID(String defVal) {
        return getString(ID, CC_EID, defVal);
    }

    public static String getUserEID() {
        // Unlike most string getters here, the default is "0" rather than "", so an unset EID and
        // an unset UID come back as different strings.
        return getUserEID("0");
    }

    public static int getUserGender(int defVal) {
        return getInt(ID, CC_GENDER, defVal);
    }

    public static int getUserGender() {
        // Passes 2 as the default gender code when none is given; the meaning of the code is left
        // to callers.
        return getUserGender(2);
    }

    public static int getUserIntUID() {
        // Reads the uid with an empty-string default and hands it to StringUtil.parseIntSafe, so
        // the int returned for an unset or non-numeric uid is whatever that parser yields for such
        // input.
        return StringUtil.parseIntSafe(getUserUID());
    }

    public static String getUserLabel(String defVal) {
        return getString(ID, CC_USERLABEL, defVal);
    }

    public static String getUserLabel() {
        return getUserLabel("");
    }

    public static String getUserName(String defVal) {
        return getString(ID, CC_USERNAME, defVal);
    }

    public static String getUserName() {
        return getUserName("");
    }

    public static String getUserNickName(String defVal) {
        return getString(ID, CC_NICKNAME, defVal);
    }

    public static String getUserNickName() {
        return getUserNickName("");
    }

    public static String getUrsToken() {
        return getUrsToken("");
    }

    public static int getUserPType(int defVal) {
        return getInt(ID, COMMPACT_PICTYPE, defVal);
    }

    public static int getUserPType() {
        return getUserPType(0);
    }

    public static String getUserPUrl(String defVal) {
        return getString(ID, COMMPACT_PICURL, defVal);
    }

    public static String getUserPUrl() {
        return getUserPUrl("");
    }

    public static String getUserUID(String defVal) {
        return getString(ID, CC_UID, defVal);
    }

    public static String getUserUID() {
        return getUserUID("");
    }

    public static String getVideoAuthUploadUrl(String defVal) {
        return getString(ID, USER_VIDEO_AUTH_UPLOAD_URL, defVal);
    }

    public static String getVideoAuthUploadUrl() {
        return getVideoAuthUploadUrl("");
    }

    public static String getVideoAuthUri(String defVal) {
        return getString(ID, USER_VIDEO_AUTH_URI, defVal);
    }

    public static String getVideoAuthUri() {
        return getVideoAuthUri("");
    }

    public static String getZhiMaAuthBizNo(String defVal) {
        return getString(ID, USER_ZHIMA_AUTH_BIZ_NO, defVal);
    }

    public static String getZhiMaAuthBizNo() {
        return getZhiMaAuthBizNo("");
    }

    /**
     * Same result as getLoginState() with its false default; it looks only at the stored flag and
     * does not check the token or uid.
     */
    public static boolean isLogin() {
        return getLoginState();
    }

    public static void removeBindPhone() {
        remove(ID, USER_BIND_PHONE);
    }

    public static void removeLoginState() {
        remove(ID, LOGIN_STATE);
    }

    public static void removeUrsToken() {
        remove(ID, CC_URSTOKEN);
    }

    public static void removeUserAccount() {
        remove(ID, CC_ACCOUNT);
    }

    public static void removeUserAlipayNickAvatar() {
        remove(ID, USER_ALIPAY_AVATAR);
    }

    public static void removeUserAlipayNickName() {
        remove(ID, USER_ALIPAY_NAME);
    }

    public static void removeUserCTicketFree() {
        remove(ID, USER_CTICKET_FREE_NUM);
    }

    public static void removeUserCTicketIOSPaid() {
        remove(ID, USER_CTICKET_IOS_PAID_NUM);
    }

    public static void removeUserCTicketPaid() {
        remove(ID, USER_CTICKET_PAID_NUM);
    }

    public static void removeUserDiamondCoin() {
        remove(ID, USER_DIAMOND_COIN_NUM);
    }

    public static void removeUserDiamondNum() {
        remove(ID, USER_DIAMOND_NUM);
    }

    public static void removeUserEID() {
        remove(ID, CC_EID);
    }

    public static void removeUserGender() {
        remove(ID, CC_GENDER);
    }

    public static void removeUserGoldCoin() {
        remove(ID, USER_GLOD_COIN_NUM);
    }

    public static void removeUserLabel() {
        remove(ID, CC_USERLABEL);
    }

    public static void removeUserName() {
        remove(ID, CC_USERNAME);
    }

    public static void removeUserNickName() {
        remove(ID, CC_NICKNAME);
    }

    public static void removeUserPType() {
        remove(ID, COMMPACT_PICTYPE);
    }

    public static void removeUserPUrl() {
        remove(ID, COMMPACT_PICURL);
    }

    public static void removeUserSilverCoin() {
        remove(ID, USER_SILVER_COIN_NUM);
    }

    public static void removeUserUID() {
        remove(ID, CC_UID);
    }

    public static void removeVideoAuthUploadUrl() {
        remove(ID, USER_VIDEO_AUTH_UPLOAD_URL);
    }

    public static void removeVideoAuthUri() {
        remove(ID, USER_VIDEO_AUTH_URI);
    }

    public static void removeZhiMaAuthBizNo() {
        remove(ID, USER_ZHIMA_AUTH_BIZ_NO);
    }

    public static void setBindPhone(String value) {
        setString(ID, USER_BIND_PHONE, value);
    }

    public static void setLiveTitle(String value) {
        setString(ID, COMMPACT_LIVE, value);
    }

    public static void setLoginPhoneNumber(String value) {
        setString(ID, LOGIN_PHONE_NUM, value);
    }

    /**
     * Boolean flags are written through CcUtils.putMmkvBoolean with the same ID, while reads go
     * through the inherited getBoolean; both must reach the same store for a flag to be read back
     * as written.
     */
    public static void setLoginState(boolean value) {
        CcUtils.putMmkvBoolean(ID, LOGIN_STATE, value);
    }

    public static void setUrsToken(String value) {
        setString(ID, CC_URSTOKEN, value);
    }

    public static void setUserAccount(String value) {
        setString(ID, CC_ACCOUNT, value);
    }

    public static void setUserAlipayNickAvatar(String value) {
        setString(ID, USER_ALIPAY_AVATAR, value);
    }

    public static void setUserAlipayNickName(String value) {
        setString(ID, USER_ALIPAY_NAME, value);
    }

    public static void setUserCTicketFree(long value) {
        setLong(ID, USER_CTICKET_FREE_NUM, value);
    }

    public static void setUserCTicketIOSPaid(long value) {
        setLong(ID, USER_CTICKET_IOS_PAID_NUM, value);
    }

    public static void setUserCTicketPaid(long value) {
        setLong(ID, USER_CTICKET_PAID_NUM, value);
    }

    public static void setUserDiamondCoin(long value) {
        setLong(ID, USER_DIAMOND_COIN_NUM, value);
    }

    public static void setUserDiamondNum(long value) {
        setLong(ID, USER_DIAMOND_NUM, value);
    }

    public static void setUserEID(String value) {
        setString(ID, CC_EID, value);
    }

    public static void setUserGender(int value) {
        setInt(ID, CC_GENDER, value);
    }

    public static void setUserGoldCoin(long value) {
        setLong(ID, USER_GLOD_COIN_NUM, value);
    }

    public static void setUserLabel(String value) {
        setString(ID, CC_USERLABEL, value);
    }

    public static void setUserName(String value) {
        setString(ID, CC_USERNAME, value);
    }

    public static void setUserNickName(String value) {
        setString(ID, CC_NICKNAME, value);
    }

    public static void setUserPType(int value) {
        setInt(ID, COMMPACT_PICTYPE, value);
    }

    public static void setUserPUrl(String value) {
        setString(ID, COMMPACT_PICURL, value);
    }

    public static void setUserSilverCoin(long value) {
        setLong(ID, USER_SILVER_COIN_NUM, value);
    }

    public static void setUserUID(String value) {
        setString(ID, CC_UID, value);
    }

    public static void setVideoAuthUploadUrl(String value) {
        setString(ID, USER_VIDEO_AUTH_UPLOAD_URL, value);
    }

    public static void setVideoAuthUri(String value) {
        setString(ID, USER_VIDEO_AUTH_URI, value);
    }

    public static void setZhiMaAuthBizNo(String value) {
        setString(ID, USER_ZHIMA_AUTH_BIZ_NO, value);
    }

    /**
     * Shares CC_URSTOKEN with setUrsToken and removeUrsToken; the no-argument getUrsToken calls
     * this with "".
     */
    public static String getUrsToken(String defValue) {
        return getString(ID, CC_URSTOKEN, defValue);
    }

    public static int getLoginType(int defType) {
        return getInt(ID, LOGIN_TYPE, defType);
    }

    public static int getLoginType() {
        // Passes 0 as the default login type; saveLoginInfo is the grouped writer for this key.
        return getLoginType(0);
    }

    public static void setLoginType(int loginType) {
        setInt(ID, LOGIN_TYPE, loginType);
    }

    public static void removeLoginType() {
        remove(ID, LOGIN_TYPE);
    }

    public static void removeUserCCID() {
        remove(ID, CC_CID);
    }

    public static void setUserCCID(String value) {
        setString(ID, CC_CID, value);
    }

    public static String getUserCCID(String defVal) {
        return getString(ID, CC_CID, defVal);
    }

    public static String getUserCCID() {
        // Passes "0" as the default, matching getUserEID rather than getUserUID's "".
        return getUserCCID("0");
    }

    public static boolean getRealBindPhone(boolean defVal) {
        return getBoolean(ID, USER_REAL_BIND_PHONE, defVal);
    }

    public static boolean getRealBindPhone() {
        // Passes true as the default, the reverse of the other boolean getters here, so an unset
        // key yields true.
        return getRealBindPhone(true);
    }

    public static void setRealBindPhone(boolean value) {
        CcUtils.putMmkvBoolean(ID, USER_REAL_BIND_PHONE, value);
    }


    public static void removeRealBindPhone() {
        remove(ID, USER_REAL_BIND_PHONE);
    }

    public static void setUserAlipayBindStatus(boolean value) {
        CcUtils.putMmkvBoolean(ID, USER_ALIPAY_BIND, value);
    }

    public static boolean getUserAlipayBindStatus(boolean defVal) {
        return getBoolean(ID, USER_ALIPAY_BIND, defVal);
    }

    public static boolean getUserAlipayBindStatus() {
        // Passes false as the default; the Zhima status getter below follows the same pattern.
        return getUserAlipayBindStatus(false);
    }

    public static void removeUserAlipayBindStatus() {
        remove(ID, USER_ALIPAY_BIND);
    }

    public static void setUserZhimaBindStatus(boolean value) {
        CcUtils.putMmkvBoolean(ID, USER_ZHIMA_BIND, value);
    }

    public static boolean getUserZhimaBindStatus(boolean defVal) {
        return getBoolean(ID, USER_ZHIMA_BIND, defVal);
    }

    public static boolean getUserZhimaBindStatus() {
        return getUserZhimaBindStatus(false);
    }

    public static void removeUserZhimaBindStatus() {
        remove(ID, USER_ZHIMA_BIND);
    }


    public static long getUserDiamondCoin(long defVal) {
        return getLong(ID, USER_DIAMOND_COIN_NUM, defVal);
    }

    public static long getUserDiamondCoin() {
        return getUserDiamondCoin(0);
    }

    public static long getUserSilverCoin(long defVal) {
        return getLong(ID, USER_SILVER_COIN_NUM, defVal);
    }

    public static long getUserSilverCoin() {
        return getUserSilverCoin(0);
    }

    public static long getUserGoldCoin(long defVal) {
        return getLong(ID, USER_GLOD_COIN_NUM, defVal);
    }

    public static long getUserGoldCoin() {
        return getUserGoldCoin(0);
    }

    public static long getUserCTicketFree(long defVal) {
        return getLong(ID, USER_CTICKET_FREE_NUM, defVal);
    }

    public static long getUserCTicketFree() {
        return getUserCTicketFree(0);
    }

    public static long getUserCTicketPaid(long defVal) {
        return getLong(ID, USER_CTICKET_PAID_NUM, defVal);
    }

    public static long getUserCTicketPaid() {
        return getUserCTicketPaid(0);
    }

    public static long getUserCTicketIOSPaid(long defVal) {
        return getLong(ID, USER_CTICKET_IOS_PAID_NUM, defVal);
    }

    public static long getUserCTicketIOSPaid() {
        return getUserCTicketIOSPaid(0);
    }

    public static String getUserAlipayNickName(String def) {
        return getString(ID, USER_ALIPAY_NAME, def);
    }

    public static String getUserAlipayNickName() {
        return getUserAlipayNickName("");
    }

    public static String getUserAlipayNickAvatar(String def) {
        return getString(ID, USER_ALIPAY_AVATAR, def);
    }

    /**
     * Writes four keys one after another through separate setter calls. It does not set
     * LOGIN_STATE, uid or account; those are written through setLoginState and saveUserAccount.
     */
    public static void saveLoginInfo(String userName, String ursToken, int loginType, String phoneNum) {
        setUserName(userName);
        setUrsToken(ursToken);
        setLoginType(loginType);
        setLoginPhoneNumber(phoneNum);
        // The log line includes loginType and userName but not the token or phone number; the
        // trailing false argument is passed to Log.i unchanged.
        Log.i("LoginInfo_SAVE", "UserConfig saveLoginInfo loginType: " + loginType + " userName: " + userName, false);
    }

    /**
     * Returns the SharedPreferences view that CcUtils gives for ID; saveUserAccount allows for a
     * null result and skips its batch write in that case.
     */
    public static SharedPreferences getSharedPref() {
        return CcUtils.getMmkvPreferences(ID);
    }

    public static void saveUserAccount(String uid, String eid, String cid, String account) {
        // Written first through setString, so the uid is stored even when getSharedPref returns
        // null; when it is not null, the editor below writes the uid a second time.
        setUserUID(uid);

        SharedPreferences sp = getSharedPref();
        if (sp != null) {
            // Puts the four identity keys into one editor and applies them together;
            // SharedPreferences.Editor.apply updates the in-memory values at once and writes to
            // disk asynchronously without reporting failure to the caller.
            sp.edit().putString(CC_UID, uid)
                    .putString(CC_EID, eid)
                    .putString(CC_CID, cid)
                    .putString(CC_ACCOUNT, account)
                    .apply();
        }
    }
}
