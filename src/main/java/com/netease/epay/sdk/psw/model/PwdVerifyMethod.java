package com.netease.epay.sdk.psw.model;

import java.util.ArrayList;

/**
 * The ways the user may prove who he is to reset the password (e.g. "FACE_DETECT").
 */
public class PwdVerifyMethod {
    public ArrayList<String> resultList;
}
