/*
 * Callback set through ILightPlay.setFileTransferAction; it receives an ActionType with its data
 * and returns a boolean.
 */
package com.draletro.play.sdk;

public interface FileTransferAction {

    boolean onAction(ActionType action, Object data);
}
