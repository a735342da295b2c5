/*
 * Holds one configuration entry as public fields, with getter and setter pairs for six of them:
 * act_id, config_type, link_url, order, pic_url and web_url. All other fields are read and written
 * directly. String fields start as empty strings, so they read as "" rather than null until
 * assigned. Numeric fields start at zero and fitKeyboard at false.
 */
package com.netease.ccrlsdk.web.js.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ActConfigJsonModel implements Serializable {

    public String link_url = "";   //app跳转链接
    public String pic_url = "";
    public String web_url = "";    //h5页面跳转链接
    public String title = "";
    public int index;
    public int act_id;
    public int order;
    public int config_type;
    public int browser_style = 0;
    public boolean fitKeyboard;
    /**
     * The float literal 0.0f widens to the double 0.0, so the starting value is the same as a
     * double zero.
     */
    public double browser_ratio = 0.0f;
    public int share_enabled = 0;
    public String share_title = "";
    public String share_pic = "";
    public String share_detail = "";
    public String bg_color = "";
    public String share_button = "";
    public String close_button = "";
    public String share_click = "";
    public String close_click = "";
    /**
     * Has no initializer, so it stays null until something assigns it; readers must check before
     * use.
     */
    public JSONObject parameter;

    public int getAct_id() {
        return act_id;
    }

    public int getConfig_type() {
        return config_type;
    }

    public String getLink_url() {
        return link_url;
    }

    public int getOrder() {
        return order;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public void setConfig_type(int config_type) {
        this.config_type = config_type;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
