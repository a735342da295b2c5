package com.netease.glfacedetect.utils;

import android.os.Build;

/**
 * Tells which vendor system the device runs, for the vendors whose permission screens differ.
 */
public class BrandUtils {

    public static class SystemInfo {
        private final String os;

        SystemInfo(String os) {
            this.os = os;
        }

        /**
         * "sys_miui" on Xiaomi's system, else "sys_other".
         */
        public String getOs() {
            return os;
        }
    }

    public static SystemInfo getSystemInfo() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return new SystemInfo(manufacturer.equalsIgnoreCase("Xiaomi") ? "sys_miui" : "sys_other");
    }
}
