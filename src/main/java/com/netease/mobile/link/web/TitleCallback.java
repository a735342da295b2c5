package com.netease.mobile.link.web;

/** Told the title of the page the web view loaded. */
public interface TitleCallback {
    void setTitle(String title);
}
