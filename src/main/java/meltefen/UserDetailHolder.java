/*
 * Plain holder for one UserDetailInfo, set by the constructor and public for later change.
 */
package meltefen;

import com.netease.cc.controller.uinfo.model.UserDetailInfo;

public class UserDetailHolder {

    public UserDetailInfo userInfo;

    public UserDetailHolder(UserDetailInfo userDetailInfo) {
        this.userInfo = userDetailInfo;
    }
}
