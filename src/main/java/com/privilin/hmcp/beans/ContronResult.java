package com.privilin.hmcp.beans;

/**
 * The service's answer to a control hand-over.
 */
public class ContronResult {
    public String pkgName;
}
