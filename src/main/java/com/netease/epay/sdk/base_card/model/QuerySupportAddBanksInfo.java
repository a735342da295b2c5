package com.netease.epay.sdk.base_card.model;

import java.util.ArrayList;

/** The banks a card can be bound with in one step. */
public class QuerySupportAddBanksInfo {
    public ArrayList<SupportAddBank> supportBanks;
}
