/*
 * Plain holder for a delay value and a packectLossRate value, handed to OnPlayNetStatusListener.
 */
package com.draletro.play.sdk;

public class NetStatusInfo {

    public long delay;

    public long packectLossRate;
}
