package com.netease.payconfirm;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int netease_push_manage__cancel;
        public static final int netease_push_manage__ok;
        public static final int netease_push_manage__please_confirm_with_correct_client = 2131362385;
        public static final int netease_push_manage__server_error;

        static {
            netease_push_manage__cancel = 2131362383;
            netease_push_manage__ok = 2131362384;
            netease_push_manage__server_error = 2131362386;
        }

        private string() {
        }
    }
}
