/*
 * Pairs an AdPage with a Setting, each with a getter and setter. Both start null, and toString
 * prints each through its own toString or as null.
 */
package com.telderex.entity;

public class Menu {
    /**
     * adPage : {"ad":true,"imgURL":"","linkURL":""}
     * setting : {"setting":true}
     */

    private AdPage adPage;
    private Setting setting;

    public AdPage getAdPage() {
        return adPage;
    }

    public void setAdPage(AdPage adPage) {
        this.adPage = adPage;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    @Override
    public String toString() {
        return "Menu{" +
                "adPage=" + adPage +
                ", setting=" + setting +
                '}';
    }
}
