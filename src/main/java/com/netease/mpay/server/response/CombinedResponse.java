/*
 * Bundles the user-center login info and the toggle config used for binding, both created empty so
 * neither field starts null.
 */
package com.netease.mpay.server.response;

import com.netease.mpay.config.model.ToggleConfig;
import com.netease.mpay.config.model.UserCenterInfo;

public class CombinedResponse extends BaseResponse {
    public UserCenterInfo loginInfo = new UserCenterInfo();
    public ToggleConfig bindInfo = new ToggleConfig();
}
