package com.netease.mobile.link.skin;

import android.view.View;

/** One resource-valued attribute of an inflated view that the skin package may replace. */
public abstract class SkinAttr {
    public String attrName;
    public int resId;
    public String entryName;
    public String typeName;

    public abstract void apply(View view);
}
