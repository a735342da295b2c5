// Stand-in for the MoWang (mostone) open SDK: authorization needs the MoWang app; without it the answer is "not installed", with it
// the app's user authorizes and the answer carries a fresh auth code issued to that user, which MoWang's service redeems once.
package com.mostone.open.sdk;

import android.app.Activity;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MAuthApi {
    /** The answer code when the MoWang app is not on the device. */
    public static final int ERR_NOT_INSTALLED = -5;
    /** The auth codes issued and not yet redeemed, with the user each was issued to. */
    private static final Map<String, String> codes = new HashMap<>();

    private MAuthApi() {
    }

    public static MAuthApi get(Activity activity) {
        return new MAuthApi();
    }

    public void sendAuth(BeanMAuth.Req req, MAuthListener listener) {
        BeanMAuth.Resp resp = new BeanMAuth.Resp();
        String user = MConfigure.appUser();
        if (user == null) {
            resp.resCode = ERR_NOT_INSTALLED;
        } else {
            resp.authCode = "mo-" + UUID.randomUUID();
            synchronized (codes) {
                codes.put(resp.authCode, user);
            }
        }
        listener.onResult(resp);
    }

    /** MoWang's service, asked by the game's server: the user an auth code was issued to, or null; a code serves once. */
    public static String redeem(String code) {
        synchronized (codes) {
            return code == null ? null : codes.remove(code);
        }
    }
}
