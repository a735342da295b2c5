/*
 * Holds an int memory limit and an array of device names, matching the sample keys MemoryLimit and
 * DeviceBlackList exactly.
 */
package com.telderex.entity;

import java.util.Arrays;

public class RunningLimit {

    /**
     * MemoryLimit : 4
     * DeviceBlackList : ["Cor",""]
     */

    private int MemoryLimit;
    private String[] DeviceBlackList;

    public int getMemoryLimit() {
        return MemoryLimit;
    }

    public void setMemoryLimit(int MemoryLimit) {
        this.MemoryLimit = MemoryLimit;
    }

    /**
     * Returns the array itself, so element changes affect this object. The sample shows an empty
     * string can be one of the entries.
     */
    public String[] getDeviceBlackList() {
        return DeviceBlackList;
    }

    public void setDeviceBlackList(String[] DeviceBlackList) {
        this.DeviceBlackList = DeviceBlackList;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements, or null when the array was never set.
        return "RunningLimit{" +
                "MemoryLimit=" + MemoryLimit +
                ", DeviceBlackList=" + Arrays.toString(DeviceBlackList) +
                '}';
    }
}
