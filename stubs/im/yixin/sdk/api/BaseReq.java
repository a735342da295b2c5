// Stand-in for the Yixin open SDK (vendor download, not on Maven Central): a request sent to the Yixin app.
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(YXAPIFactory.EXTRA_TYPE, getType());
        bundle.putString(YXAPIFactory.EXTRA_TRANSACTION, transaction);
    }
}
