package com.privilin.hmcp.beans;

/**
 * The instance's answer to a record request: its parameters.
 */
public class RecordResult {

    private String parm;

    public String getParm() {
        return parm;
    }

    public void setParm(String parm) {
        this.parm = parm;
    }
}
