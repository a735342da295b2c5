package com.netease.epay.sdk.base.model;

/** The bank's own web form for binding a card (query_bank_form.htm). */
public class QueryBankFormInfo {
    public String bankForm;
}
