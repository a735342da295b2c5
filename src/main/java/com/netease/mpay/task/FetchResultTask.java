/*
 * Queries an account by name and token, then returns the server's QueryResponse with an extra
 * encodedToken field filled in from the session credentials.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.QueryAccountRequest;
import com.netease.mpay.server.response.QueryResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.WidgetUtils;

public class FetchResultTask extends Request2<QueryResponse> {

    private String accountName;
    private String accountToken;

    public FetchResultTask(Activity context, String appId, String key, String accountName, String accountToken, ResultCallback2<QueryResponse> callback) {
        super(context, appId, key, callback);
        this.accountName = accountName;
        this.accountToken = accountToken;

        // prepareSession runs at construction time; runInBackground later reads the device id and
        // credentials from the scope.
        super.prepareSession();
    }

    @Override
    protected QueryResponse runInBackground(TaskContext scope) throws ServerError {
        QueryResponse response = (new UrlBuilder<QueryResponse>(context, appId, key))
                .request(new QueryAccountRequest(appId, scope.getDevice().deviceId, accountName, accountToken));
        // encodedToken comes from the session credentials, not from the accountToken sent in the
        // request, and is Base64 URL encoded.
        response.encodedToken = WidgetUtils.encodeBase64Url(scope.getCredentials().token);
        return response;
    }
}
