// Stand-in for the Yixin open SDK (vendor download, not on Maven Central): sends the request to the Yixin app
// (package im.yixin) when it is installed, and reads its answer from the callback intent's extras.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class YXAPIFactory {
    public static final String YIXIN_PACKAGE = "im.yixin";
    public static final String EXTRA_TYPE = "yx_type";
    public static final String EXTRA_TRANSACTION = "yx_transaction";
    public static final String EXTRA_ERR_CODE = "yx_err_code";
    public static final String EXTRA_ERR_STR = "yx_err_str";
    public static final String EXTRA_CODE = "yx_code";
    public static final String EXTRA_STATE = "yx_state";
    public static final String EXTRA_APP_ID = "yx_app_id";

    public static IYXAPI createYXAPI(final Context context, final String appId) {
        return new IYXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = !TextUtils.isEmpty(appId);
                return registered;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                if (!registered || req == null) {
                    return false;
                }
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(YIXIN_PACKAGE);
                if (intent == null) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString(EXTRA_APP_ID, appId);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IYXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || handler == null || extras.getInt(EXTRA_TYPE, -1) != SendAuthToYX.TYPE) {
                    return false;
                }
                SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
