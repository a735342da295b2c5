/*
 * Holds a parsed query reply; resolveGuide returns guide 1 whenever subcode is 4.
 */
package com.netease.ntunisdk.aas.request;

public final class AasQueryResult extends BaseResult {
    public int aasGuide;
    public int ageRange;

    public final int resolveGuide() {
        return this.subcode == 4 ? 1 : this.aasGuide;
    }
}
