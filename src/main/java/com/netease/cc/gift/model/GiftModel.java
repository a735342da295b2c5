package com.netease.cc.gift.model;

import java.io.Serializable;

public class GiftModel implements Serializable {
    public String coopGameId;//gift belong to which game
    public String name;
    public int saleId;
    public String picUrl;
    public int price;

    /**
     * coopGameId is not copied, and a null argument leaves this object unchanged.
     */
    public void copy(GiftModel gift) {
        if (gift != null) {
            saleId = gift.saleId;
            name = gift.name;
            picUrl = gift.picUrl;
            price = gift.price;

        }
    }
    @Override
    public boolean equals(Object o){
        // Gifts with the same saleId are equal. A non-GiftModel argument is not
        // equal. hashCode is overridden to match.
        if (o instanceof GiftModel&&this.saleId==((GiftModel)o).saleId){
            return true;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return saleId;
    }

    @Override
    public String toString() {
        return name + "(" + saleId + ")";
    }
}
