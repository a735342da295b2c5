package meltefen;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.JwtHelper;

/**
 * Asks whether the anchor may go live and has signed the anchor contract.
 * Without a JWT it first fetches one; the owner runs this task again once the token is there.
 */
public class ReadyTask implements Runnable {
    public final LoginTask3 owner;
    public final JsonResponseHandler handler;

    public ReadyTask(LoginTask3 owner, JsonResponseHandler handler) {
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
        builder.name = CcUtils.buildApiUrl(UrlPaths.anchorContractQueryPath);
        builder.addParam("Authorization", JwtHelper.jwtToken);
        builder.addParam2("uid", UserConfig.getUserUID());
        builder.build().execute(false, handler);
    }
}
