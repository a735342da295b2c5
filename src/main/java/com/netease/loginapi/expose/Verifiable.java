package com.netease.loginapi.expose;

/** A response that can tell whether it is complete. */
public interface Verifiable {
    boolean vertify();
}
