/*
 * Real-name check reply: whether registration is forced, plus the server message.
 */
package com.netease.ntunisdk.aas.request;

public final class RealnameResult extends BaseResult {
  public boolean forceRealname;
  public String msg;
}
