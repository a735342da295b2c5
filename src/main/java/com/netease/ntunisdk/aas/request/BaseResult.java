/*
 * Server code and subcode that the config and real-name results inherit.
 */
package com.netease.ntunisdk.aas.request;

public class BaseResult {
  public int code;
  public int subcode;
}
