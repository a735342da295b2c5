package com.netease.cc.newlive;

public final class R {


    private R() {
    }

    public static final class drawable {

        public static final int hy_template = 2131100507;

        private drawable() {
        }
    }

}
