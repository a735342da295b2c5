package com.netease.mobile.link.web;

/** What the page's bridge may ask of the screen that shows it. */
public interface BridgeCallback {
}
