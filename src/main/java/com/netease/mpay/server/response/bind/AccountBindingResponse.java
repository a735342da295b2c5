/*
 * Response that says whether an account bind is required, with the bind URL and a list of bind
 * items that starts empty.
 */
package com.netease.mpay.server.response.bind;

import com.netease.mpay.config.model.ExitInfo.BindItem;
import com.netease.mpay.server.response.BaseResponse;

import java.util.ArrayList;

public class AccountBindingResponse extends BaseResponse {
    public boolean bindRequired;
    public String bindUrl;
    public ArrayList<BindItem> bindItems = new ArrayList<>();
}
