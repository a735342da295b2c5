package com.netease.epay.sdk.meldato.model;

import java.io.Serializable;
import java.util.List;

/**
 * A password-free pay agreement: whom it is with, its limit and the order of pay methods.
 */
public class MeldaToInfo implements Serializable {
    public String meldaToId;
    public String platformAccountId;
    public String platformIcon;
    public String serviceContent;
    public String limitTips;
    public List<DefaultPaySequence> defaultPaySequenceList;
}
