/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.netease.mobile.link.widget.editor;

public interface EditorCallback {
}
