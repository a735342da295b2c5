/*
 * Joins JsBridgeCallback and InjectedJsExternalInterface into one listener type and adds nothing
 * to them.
 */
package com.netease.mpay.widget.webview.js;

public interface WebViewJsListener extends JsBridgeCallback, InjectedJsExternalInterface {
}
