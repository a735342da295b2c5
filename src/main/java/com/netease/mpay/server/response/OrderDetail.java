/*
 * Response carrying an order's id, title, description, confirmation flag and related account
 * entries.
 */
package com.netease.mpay.server.response;

import java.util.ArrayList;

public class OrderDetail extends BaseResponse {
    public String orderId;
    public String title;
    public String description;
    public boolean needConfirm;
    public ArrayList<AccountList.RelatedAccount> items;
}
