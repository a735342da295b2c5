package com.netease.mpay.server.response;

import com.netease.mpay.config.model.SettingsConfig;
import com.netease.mpay.config.model.ToggleConfig;

/**
 * Both configs are created up front, so readers never see null unless a field is reassigned.
 */
public class CombinedResponse extends BaseResponse {
    public SettingsConfig loginInfo = new SettingsConfig();
    public ToggleConfig bindInfo = new ToggleConfig();
}
