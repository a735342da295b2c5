package com.netease.mpay.widget.webview.js;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public final static int netease_mpay_webview_js__select_file_title = 2131362382;
        public final static int netease_mpay_webview_js__failed_to_select_file = 2131362381;
    }
}
