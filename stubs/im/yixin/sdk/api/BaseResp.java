// Stand-in for the Yixin open SDK (vendor download, not on Maven Central): an answer of the Yixin app.
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(YXAPIFactory.EXTRA_ERR_CODE, -1);
        errStr = bundle.getString(YXAPIFactory.EXTRA_ERR_STR);
        transaction = bundle.getString(YXAPIFactory.EXTRA_TRANSACTION);
    }
}
