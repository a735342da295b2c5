/*
 * A switch-IME message whose inherited event is "ime_list". Its payload turns into a list of
 * input-method beans.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import java.util.ArrayList;

public class IMEListMessage extends BaseSwitchIMEMessageProtocol {

    public IMEListMessage() {
        event = "ime_list";
    }

    public ArrayList<IMEBean> getList() {
       if (TextUtils.isEmpty(payload)) return null;

       ArrayList<IMEBean> mBeanList = new ArrayList<>();
       // Empty segments are skipped, so "a;;b" gives two beans. An empty payload returns null
       // rather than an empty list.
       String[] listSrc = payload.split(";");
       for (String item: listSrc) {
           if (!TextUtils.isEmpty(item)) {
               IMEBean bean = new IMEBean();
               bean.name = item;
               if (IMEConfig.INSTANCE_IME_DEFAULT.equals(item))  {
                   bean.isDefault = 1;
               } else {
                   bean.isDefault = 0;
               }
               mBeanList.add(bean);
           }
       }
       return mBeanList;
    }
}
