/*
 * Holds the answer as nested Ret, Body and DialPoint objects. A field absent from the answer stays
 * null or 0, so getBody or getDial_point can return null.
 */
package com.draletro.estimate.entity;

/**
 * The speed-test service's answer: ret.code 0 and a dial point to measure against.
 */
public class SpeedUrlEntity_v2 {
    private Ret ret;
    private Body body;

    public Ret getRet() {
        return ret;
    }

    public Body getBody() {
        return body;
    }

    public static class Ret {
        public int code;
        public String msg;
    }

    public static class Body {
        private DialPoint dial_point;

        public DialPoint getDial_point() {
            return dial_point;
        }
    }

    public static class DialPoint {
        private String bw_download_url;
        /**
         * This is an int here, while NetworkEstimateListener.onAreaType takes the area type as a
         * String.
         */
        private int area_type;

        public String getBw_download_url() {
            return bw_download_url;
        }

        public int getArea_type() {
            return area_type;
        }
    }
}
