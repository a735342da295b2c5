package meltefen;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.JwtHelper;

/**
 * Fetches the anchor contract to sign.
 * Without a JWT it first fetches one; the owner runs this task again once the token is there.
 */
public class SuccessTask implements Runnable {
    public final LoginTask3 owner;
    public final JsonResponseHandler handler;

    public SuccessTask(LoginTask3 owner, JsonResponseHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (JwtHelper.jwtToken == null) {
            new JwtHelper().startWithListener(owner.tokenCallback);
            return;
        }
        UrlRequestBuilder builder = HttpRequestFactory.get();
        builder.name = CcUtils.buildApiUrl(UrlPaths.anchorContractPath);
        builder.addParam("Authorization", JwtHelper.jwtToken);
        builder.addParam2("uid", UserConfig.getUserUID());
        builder.build().execute(false, handler);
    }
}
