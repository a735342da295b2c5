/*
 * Holds a task, its response handler and a token callback built around this holder; maxRetry
 * starts at 4.
 */
package meltefen;

import com.netease.cc.common.jwt.JwtHelper;

public class RequestHolder {
    public int maxRetry = 4;
    public Runnable task;
    public JsonResponseHandler listener;
    public JwtHelper.JwtListener tokenCallback;

    public RequestHolder() {
        tokenCallback = new TokenFetchCallback(this);
    }
}
