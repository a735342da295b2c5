package meltefen;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.jwt.JwtHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the anchor contract for the logged-in user.
 * Without a JWT it first fetches one; the owner runs this task again once the token is there.
 */
public class ErrorTask implements Runnable {
    public final LoginTask3 owner;
    public final JsonResponseHandler handler;

    public ErrorTask(LoginTask3 owner, JsonResponseHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (JwtHelper.jwtToken == null) {
            new JwtHelper().startWithListener(owner.tokenCallback);
            return;
        }
        PostRequestBuilder builder = HttpRequestFactory.post();
        builder.name = CcUtils.buildApiUrl(UrlPaths.signAnchorContractPath);
        builder.addParam("Authorization", JwtHelper.jwtToken);
        Map<String, String> form = new HashMap<>();
        form.put("uid", UserConfig.getUserUID());
        builder.body = form;
        builder.build().execute(false, handler);
    }
}
