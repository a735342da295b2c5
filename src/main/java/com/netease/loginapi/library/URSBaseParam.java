package com.netease.loginapi.library;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.httpexecutor.utils.parameter.library.Parameterizable;

/** Parameters every call sends: the product and this install's id at the service. */
public class URSBaseParam implements Parameterizable {
    public String product;
    public String id;

    public URSBaseParam(NEConfig config) {
        product = config == null ? null : config.getProduct();
        id = config == null ? null : config.getId();
    }

    public String getProduct() {
        return product;
    }

    @Override
    public boolean addNullValue() {
        return false;
    }
}
