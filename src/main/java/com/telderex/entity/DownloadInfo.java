/*
 * Groups the automatic-download settings and the download limits into one object, with nested
 * classes exposing each value through getters and setters. Field names mirror the keys in the
 * sample JSON comments, and nothing here checks or combines the values.
 */
package com.telderex.entity;

import java.util.List;

public class DownloadInfo {
    /**
     * autoDownload : {"downloadPopup":0,"netType":0,"naturalMin":15,"type":0,"waitSec":20}
     * downloadLimit : {"RAM":77,"DeviceBlackList":["COR"],"ROM":100}
     */

    /**
     * 自动下载设置信息
     */
    private AutoDownload autoDownload;
    /**
     * 下载限制信息
     */
    private DownloadLimit downloadLimit;

    /**
     * Stays null until setAutoDownload is called, so callers have to expect null here and from
     * getDownloadLimit.
     */
    public AutoDownload getAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(AutoDownload autoDownload) {
        this.autoDownload = autoDownload;
    }

    public DownloadLimit getDownloadLimit() {
        return downloadLimit;
    }

    public void setDownloadLimit(DownloadLimit downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "downloadLimit=" + downloadLimit +
                ", autoDownload=" + autoDownload +
                '}';
    }

    /**
     * Holds five int settings. The sample gives naturalMin 15 and waitSec 20, and any int is
     * accepted unchanged.
     */
    public static class AutoDownload {
        /**
         * downloadPopup : 0
         * netType : 0
         * naturalMin : 15
         * type : 0
         * waitSec : 20
         */

        private int downloadPopup;
        private int netType;
        private int naturalMin;
        private int type;
        private int waitSec;

        public int getDownloadPopup() {
            return downloadPopup;
        }

        public void setDownloadPopup(int downloadPopup) {
            this.downloadPopup = downloadPopup;
        }

        public int getNetType() {
            return netType;
        }

        public void setNetType(int netType) {
            this.netType = netType;
        }

        public int getNaturalMin() {
            return naturalMin;
        }

        public void setNaturalMin(int naturalMin) {
            this.naturalMin = naturalMin;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getWaitSec() {
            return waitSec;
        }

        public void setWaitSec(int waitSec) {
            this.waitSec = waitSec;
        }

        @Override
        public String toString() {
            // Lists type, netType, waitSec and naturalMin; downloadPopup is stored and settable
            // but not printed.
            return "AutoDownload{" +
                    "type=" + type +
                    ", netType=" + netType +
                    ", waitSec=" + waitSec +
                    ", naturalMin=" + naturalMin +
                    '}';
        }
    }

    /**
     * Holds two int thresholds and a list of device names. The field names match the sample keys
     * RAM, ROM and DeviceBlackList exactly, including case.
     */
    public static class DownloadLimit {
        /**
         * RAM : 77
         * DeviceBlackList : ["COR"]
         * ROM : 100
         */

        private int RAM;
        private int ROM;
        /**
         * The getter returns this same list object, not a copy, so adding to it changes this
         * DownloadLimit. It stays null until set.
         */
        private List<String> DeviceBlackList;

        public int getRAM() {
            return RAM;
        }

        public void setRAM(int RAM) {
            this.RAM = RAM;
        }

        public int getROM() {
            return ROM;
        }

        public void setROM(int ROM) {
            this.ROM = ROM;
        }

        public List<String> getDeviceBlackList() {
            return DeviceBlackList;
        }

        public void setDeviceBlackList(List<String> deviceBlackList) {
            DeviceBlackList = deviceBlackList;
        }

        @Override
        public String toString() {
            // List.toString prints the elements, for example [COR]; a list that was never set
            // prints as null.
            return "DownloadLimit{" +
                    "DeviceBlackList=" + DeviceBlackList +
                    ", RAM=" + RAM +
                    ", ROM=" + ROM +
                    '}';
        }
    }
}
