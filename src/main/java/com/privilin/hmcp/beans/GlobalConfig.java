package com.privilin.hmcp.beans;

import java.util.HashMap;

/**
 * The service's global configs (meta infos) the view reads: the input method to use, whether
 * the client may choose it, whether the surface renderer keeps its last frame.
 */
public class GlobalConfig {

    public HashMap<String, String> configs = new HashMap<>();
    public boolean rtcSurfaceRendererScreenShotEnable;

    /** "ime_type": 0 the cloud IME, 1 the phone's own (native); cloud when absent. */
    public int getServerImeType(HashMap<String, String> configs) {
        if (configs == null) {
            return 0;
        }
        try {
            return Integer.parseInt(configs.get("ime_type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "client_ime_type_enable": "1" lets the client's choice of input method count. */
    public boolean parseClientImeTypeEnable(HashMap<String, String> configs) {
        return configs != null && "1".equals(configs.get("client_ime_type_enable"));
    }
}
