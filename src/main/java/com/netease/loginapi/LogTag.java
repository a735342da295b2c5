package com.netease.loginapi;

/** Names where a converted value comes from in the log. */
public interface LogTag {
}
