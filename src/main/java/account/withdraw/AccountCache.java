/*
 * Holds up to three account detail objects in static fields and answers flag and phone queries
 * from them for the withdraw flow. Most getters and setters try the objects in a fixed order:
 * accountDetail first, then cbgAccountDetail, then marketAccountDetail. They act on the first
 * non-null object only, while setMaskProtectPhone writes to every non-null object. A few checks
 * read just one of the three objects. The fields are public and shared across the process, so
 * callers fill them before querying and call clear to drop them.
 */
package account.withdraw;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

/**
 * 缓存账户相关信息
 */
public class AccountCache {

    /**
     * Consulted before the other two by every ordered lookup, so while it is set those lookups
     * ignore the other objects.
     */
    public static AccountDetail accountDetail;
    public static CBGAccountDetail cbgAccountDetail;
    public static MarketAccountDetail marketAccountDetail;

    /**
     * Resets all three fields at once. Afterwards every boolean getter returns false and
     * getMaskProtectPhone returns null.
     */
    public static void clear(){
        accountDetail = null;
        cbgAccountDetail = null;
        marketAccountDetail = null;
    }

    /**
     * Writes the flag into the first object whose fingerprintPermissionDto is non-null. Unlike
     * setHasShortPwd, an accountDetail with a null dto does not stop the search, so the flag can
     * land on cbgAccountDetail or marketAccountDetail. With no such dto, nothing is written.
     */
    public static void setOpenFingerprintPay(boolean isOpen) {
        if (accountDetail != null && accountDetail.fingerprintPermissionDto != null) {
            accountDetail.fingerprintPermissionDto.isOpenFingerprintPay = isOpen;
        } else if (cbgAccountDetail != null && cbgAccountDetail.fingerprintPermissionDto != null) {
            cbgAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay = isOpen;
        } else if (marketAccountDetail != null && marketAccountDetail.fingerprintPermissionDto != null) {
            marketAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay = isOpen;
        }
    }

    /**
     * Reads only accountDetail: true needs a protect phone plus either a pass protect card or a
     * general token, so cbg and market accounts alone give false.
     */
    public static boolean isSafeProtected() {
        return accountDetail != null && accountDetail.hasProtectPhone && (accountDetail.hasPassProtectCard || accountDetail.hasGeneralToken);
    }

    /**
     * Returns the flag of the first non-null object even when a later object holds true, and false
     * when none is set.
     */
    public static boolean getHasShortPwd() {
        if (accountDetail != null) {
            return accountDetail.hasShortPwd;
        } else if (cbgAccountDetail != null) {
            return cbgAccountDetail.hasShortPwd;
        }else if (marketAccountDetail != null) {
            return marketAccountDetail.hasShortPwd;
        }
        return false;
    }

    /**
     * Uses the same search as getOpenFingerprintPay, skipping objects whose dto is null.
     */
    public static boolean getCanSetFingerprintPay() {
        if (accountDetail != null && accountDetail.fingerprintPermissionDto != null) {
            return accountDetail.fingerprintPermissionDto.isCanSetFingerprintPay;
        } else if (cbgAccountDetail != null && cbgAccountDetail.fingerprintPermissionDto != null) {
            return cbgAccountDetail.fingerprintPermissionDto.isCanSetFingerprintPay;
        } else if (marketAccountDetail != null && marketAccountDetail.fingerprintPermissionDto != null) {
            return marketAccountDetail.fingerprintPermissionDto.isCanSetFingerprintPay;
        }
        return false;
    }

    /**
     * Only accountDetail is consulted, so the other two objects always yield false here.
     */
    public static boolean isFreePassProtect() {
        if (accountDetail != null) {
            return accountDetail.isFreePassProtect;
        }
        return false;
    }

    public static boolean getOpenFingerprintPay() {
        if (accountDetail != null && accountDetail.fingerprintPermissionDto != null) {
            return accountDetail.fingerprintPermissionDto.isOpenFingerprintPay;
        } else if (cbgAccountDetail != null && cbgAccountDetail.fingerprintPermissionDto != null) {
            return cbgAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay;
        } else if (marketAccountDetail != null && marketAccountDetail.fingerprintPermissionDto != null) {
            return marketAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay;
        }
        return false;
    }

    /**
     * For accountDetail this reads showProtectPhone, but for the other two it reads
     * hasProtectPhone, so what true means depends on which object is set.
     */
    public static boolean isProtectPhoneShown() {
        if (accountDetail != null) {
            return accountDetail.showProtectPhone;
        } else if (cbgAccountDetail != null) {
            return cbgAccountDetail.hasProtectPhone;
        } else if (marketAccountDetail != null) {
            return marketAccountDetail.hasProtectPhone;
        }
        return false;
    }

    /**
     * Only cbgAccountDetail counts: it must be identified and have a selfHelpUrl that is neither
     * null nor zero length.
     */
    public static boolean isIdentifiedWithSelfHelp() {
        return cbgAccountDetail != null && cbgAccountDetail.identified && !TextUtils.isEmpty(cbgAccountDetail.selfHelpUrl);
    }

    /**
     * Uses the same order as getHasShortPwd, so a later read returns the value just set. With no
     * object present, the call does nothing.
     */
    public static void setHasShortPwd(boolean set) {
        if (accountDetail != null) {
            accountDetail.hasShortPwd = set;
        } else if (cbgAccountDetail != null) {
            cbgAccountDetail.hasShortPwd = set;
        } else if (marketAccountDetail != null) {
            marketAccountDetail.hasShortPwd = set;
        }
    }

    public static String getMaskProtectPhone() {
        if (accountDetail != null) {
            return accountDetail.maskProtectPhone;
        } else if (cbgAccountDetail != null) {
            return cbgAccountDetail.maskProtectPhone;
        } else if (marketAccountDetail != null) {
            return marketAccountDetail.maskProtectPhone;
        }
        return null;
    }

    /**
     * Unlike the getter, this updates every non-null object, so getMaskProtectPhone returns the
     * new value whichever object wins its lookup.
     */
    public static void setMaskProtectPhone(String phone) {
        if (accountDetail != null) {
            accountDetail.maskProtectPhone = phone;
        }
        if (cbgAccountDetail != null) {
            cbgAccountDetail.maskProtectPhone = phone;
        }
        if (marketAccountDetail != null) {
            marketAccountDetail.maskProtectPhone = phone;
        }
    }
}
