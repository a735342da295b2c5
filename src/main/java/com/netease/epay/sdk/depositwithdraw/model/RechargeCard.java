package com.netease.epay.sdk.depositwithdraw.model;

import java.util.ArrayList;

/**
 * A phone or oil top-up card kind and its face values.
 */
public class RechargeCard {
    public String rechargeCardType;
    public String rechargeCardName;
    public boolean available;
    public String unavailableMsg;
    public ArrayList<FaceValueModel> faceValueList;

    public static class FaceValueModel {
        public String faceValue;
        public String faceValueDesc;
    }
}
