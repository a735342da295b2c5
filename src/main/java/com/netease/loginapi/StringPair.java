package com.netease.loginapi;

/**
 *  KEY-VALUE pair
 */
@SuppressWarnings("unused")
public class StringPair {

    /**
     * 名字
     */
    public String name;

    /**
     *  值
     */
    public String value;
}
