/*
 * Display flags and rule texts parsed from the configuration response.
 */
package com.netease.ntunisdk.aas.request;

public final class AasConfigResult extends BaseResult {
  public boolean showCountdown;
  public boolean showDetail;
  public String rulesDetail;
  public String invalidRealnameHeader;
}
