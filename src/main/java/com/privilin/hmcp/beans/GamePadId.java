package com.privilin.hmcp.beans;

/**
 * A gamepad model by USB vendor and product id.
 */
public class GamePadId {

    public final int vendorId;
    public final int productId;

    public GamePadId(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
