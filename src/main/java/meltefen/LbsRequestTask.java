/*
 * Requests the TCP link's addresses with the connect parameters from TcpHostManager and hands the
 * raw body text to TcpHostManager.handleLbsResponse. A connect follows in either case: after
 * storing the answer on success, or after logging the error on failure. This way the link is tried
 * whether or not the addresses arrived.
 */
package meltefen;

import android.content.Context;

import com.netease.cc.common.log.Log;

import okhttp3.Response;

/**
 * Asks the LBS for the TCP link's addresses, stores them, then connects (to the default address
 * when the LBS can't answer).
 */
public class LbsRequestTask implements Runnable {
    public final Context context;

    public LbsRequestTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UrlRequestBuilder builder = HttpRequestFactory.get();
        builder.name = CcUtils.buildApiUrl(UrlPaths.mobLinkPath);
        builder.setParams(TcpHostManager.buildConnectParams(context));
        builder.build().execute(true, new ResponseCallback() {
            @Override
            public Object parseResponse(Response response, int code) throws Throwable {
                // The body is read into one String here, which is why onSuccess can cast its
                // response to String.
                return response.body().string();
            }

            @Override
            public void onSuccess(Object response, int code) {
                TcpHostManager.handleLbsResponse(context, (String) response);
                connect();
            }

            @Override
            public void onFailure(Exception e, int code) {
                Log.e("TAG_CONNECT", "LBS request failed", e, true);
                connect();
            }
        });
    }

    /**
     * Both callbacks end here. The connecting flag is reset before TcpHostManager.connect is
     * called, so the connect starts from a not-connecting state.
     */
    private void connect() {
        TcpHostManager.connecting = false;
        TcpHostManager.connect(context);
    }
}
