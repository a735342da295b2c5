package com.privilin.hmcp.beans;

/**
 * Parameters of taking over another device's play (control hand-over).
 */
public class Control {
    public String cid;
    public String pinCode;
    public String accessKeyID;
    public boolean cameraOpenPermissionCheck;
    public String clientISP;
    public String clientProvince;
    public String clientCity;
    public boolean isIPV6;
}
