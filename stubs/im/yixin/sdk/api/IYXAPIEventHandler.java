// Stand-in for the Yixin open SDK (vendor download, not on Maven Central): receives the Yixin app's calls.
package im.yixin.sdk.api;

public interface IYXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
