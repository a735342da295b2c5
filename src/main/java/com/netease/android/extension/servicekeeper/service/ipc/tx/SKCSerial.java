/*
 * Parcelable identity of a client made of app, scope id, process id and device number, written to
 * and read from a Parcel in that fixed order. Equality needs all four fields to match, comparing
 * the strings in a null-tolerant way. hashCode uses the same fields, so instances can act as map
 * or set keys. MessageController reads the scope id from a pack's route to choose subscribers.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.android.extension.ext.ObjectExt;

public class SKCSerial implements Parcelable {

    /**
     * Android rebuilds instances from a Parcel through this creator, which calls the protected
     * Parcel constructor.
     */
    public static final Creator<SKCSerial> CREATOR = new Creator<SKCSerial>() {

        @Override
        public SKCSerial createFromParcel(Parcel in) {
            return new SKCSerial(in);
        }

        @Override
        public SKCSerial[] newArray(int size) {
            return new SKCSerial[size];
        }

    };

    private String app;
    private String scopeUniqueId;
    private int pid;
    private String deviceNum;

    public SKCSerial(String app, String scopeUniqueId, int pid) {
        // Fills deviceNum with the fixed default "0", so an instance built here equals only others
        // with that same device number.
        this(app, scopeUniqueId, pid, "0");
    }

    public SKCSerial(String app, String scopeUniqueId, int pid, String deviceNum) {
        this.app = app;
        this.scopeUniqueId = scopeUniqueId;
        this.pid = pid;
        this.deviceNum = deviceNum;
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, string, int, string. Changing one
     * side without the other shifts every later field.
     */
    protected SKCSerial(Parcel in) {
        app = in.readString();
        scopeUniqueId = in.readString();
        pid = in.readInt();
        this.deviceNum = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SKCSerial that = (SKCSerial) o;
        return pid == that.pid
                && ObjectExt.equals(app, that.app)
                && ObjectExt.equals(scopeUniqueId, that.scopeUniqueId)
                && ObjectExt.equals(deviceNum, that.deviceNum);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances hash alike. Calling
        // a setter on an instance already used as a hash key leaves it filed under its old hash.
        return ObjectExt.hash(app, scopeUniqueId, pid, deviceNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app);
        dest.writeString(scopeUniqueId);
        dest.writeInt(pid);
        dest.writeString(this.deviceNum);
    }

    @Override
    public String toString() {
        return "SKCSerial{" +
                "app='" + app + '\'' +
                ", scopeUniqueId='" + scopeUniqueId + '\'' +
                ", pid=" + pid +
                ", deviceNum='" + deviceNum + '\'' +
                '}';
    }

    public String getScopeUniqueId() {
        return scopeUniqueId;
    }

    public void setScopeUniqueId(String scopeUniqueId) {
        this.scopeUniqueId = scopeUniqueId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getApp() {
        return app;
    }

}
