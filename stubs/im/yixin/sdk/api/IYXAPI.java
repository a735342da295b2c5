// Stand-in for the Yixin open SDK (vendor download, not on Maven Central): talks to the Yixin app.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {
    boolean registerApp();

    boolean sendRequest(BaseReq req);

    boolean handleIntent(Intent intent, IYXAPIEventHandler handler);
}
