/*
 * Ticket for the account-info request: it names get_account_info.htm as its address, hands
 * AccountInfoDto.class to the base ticket, and returns null for both its request JSON and its
 * target train.
 */
package com.netease.epay.sdk.train.common;

import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.train.BaseTicket;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

/**
 * Asks for the user's account information.
 */
public class GetAccountInfoTk extends BaseTicket {
    public GetAccountInfoTk() {
        super(AccountInfoDto.class);
    }

    @Override
    protected JSONObject buildJson() {
        return null;
    }

    @Override
    protected String url() {
        return "get_account_info.htm";
    }

    @Override
    protected Train getTargetTrain() {
        return null;
    }
}
