package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.URSBaseParam;

/** Asks for the install's current settings. */
public class PGetConfig extends URSBaseParam {
    public PGetConfig(NEConfig config) {
        super(config);
    }
}
