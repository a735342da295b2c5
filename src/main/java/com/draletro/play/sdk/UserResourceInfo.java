/*
 * Holds two long values, uuid and vPad, with a getter and setter for each and a toString that
 * prints both.
 */
package com.draletro.play.sdk;

public class UserResourceInfo {

    public long uuid;

    public long vPad;

    public long getUuid() {
        return uuid;
    }

    public long getvPad() {
        return vPad;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setvPad(long vPad) {
        this.vPad = vPad;
    }

    @Override
    public String toString() {
        return "UserResourceInfo{" +
                "uuid=" + uuid +
                ", vPad=" + vPad +
                '}';
    }
}
