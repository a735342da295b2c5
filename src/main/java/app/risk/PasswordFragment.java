package app.risk;

import com.netease.epay.sdk.base.core.BaseData;

/** The password page of a challenge: the short password when the user has one, else the long one. */
public class PasswordFragment {
    public static RiskBaseFragment newInstance() {
        return BaseData.hasShortPwd ? ShortPasswordFragment.newInstance() : LongPasswordFragment.newInstance();
    }
}
