/*
 * Holds the zone list, preset mobile and hint shared by the phone-entry pages. The setters return
 * this, cast to T, so calls can be chained on subclass types.
 */
package com.netease.mpay.view.login2;

import com.netease.mpay.config.model.StringPair;

import java.util.ArrayList;

public class LoginData<T extends LoginData>{
    public ArrayList<StringPair> entries;
    public String mobile;
    public String hint;

    public LoginData(ArrayList<StringPair> entries){
        this.entries = entries;
        this.mobile = null;
        this.hint = null;
    }

    public T setMobile(String mobile) {
        this.mobile = mobile;
        return (T)this;
    }

    public T setHint(String hint){
        this.hint = hint;
        return (T)this;
    }


}
