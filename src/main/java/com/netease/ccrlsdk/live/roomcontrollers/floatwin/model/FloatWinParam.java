/*
 * Empty Serializable parameter type that declares no fields or methods.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.model;

import java.io.Serializable;

public class FloatWinParam implements Serializable {
}
