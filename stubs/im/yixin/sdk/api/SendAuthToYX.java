// Stand-in for the Yixin open SDK (vendor download, not on Maven Central): the login request (type 2) and its answer.
package im.yixin.sdk.api;

import android.os.Bundle;

public class SendAuthToYX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(YXAPIFactory.EXTRA_STATE, state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(YXAPIFactory.EXTRA_CODE);
            state = bundle.getString(YXAPIFactory.EXTRA_STATE);
        }
    }
}
