package com.netease.epay.sdk.base.model;

/** A pay method that decides itself whether its description line shows in the list. */
public interface IPayChooserExpand extends IPayChooser {
    boolean showDesc();
}
