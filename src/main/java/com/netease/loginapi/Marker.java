package com.netease.loginapi;

/** Marks a type the SDK treats specially without members of its own. */
public interface Marker {
}
