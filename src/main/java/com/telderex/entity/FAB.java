/*
 * Holds floating-button settings: whether it is shown, its URL, the FAB_progress and FAB_water
 * flags, and a nested Menu, each behind a getter and setter. toString prints all of them, with the
 * menu through its own toString.
 */
package com.telderex.entity;

public class FAB {
    /**
     * showFAB : true
     * FAB_URL :
     * menu : {"setting":{"setting":true},"adPage":{"ad":true,"imgURL":"","linkURL":""}}
     */

    private boolean showFAB;
    private String FAB_URL;
    private boolean FAB_progress;
    private boolean FAB_water;
    private Menu menu;

    /**
     * FAB_water starts true, while showFAB and FAB_progress start false and FAB_URL and menu start
     * null. So FAB_water is the only flag on before any setter runs.
     */
    public FAB() {
        this.FAB_water = true;
    }

    /**
     * Named get rather than is, unlike the getters of the other two boolean flags.
     */
    public boolean getShowFAB() {
        return showFAB;
    }

    public void setShowFAB(boolean showFAB) {
        this.showFAB = showFAB;
    }

    public String getFAB_URL() {
        return FAB_URL;
    }

    public void setFAB_URL(String FAB_URL) {
        this.FAB_URL = FAB_URL;
    }

    public boolean isFAB_progress() {
        return FAB_progress;
    }

    public void setFAB_progress(boolean FAB_progress) {
        this.FAB_progress = FAB_progress;
    }

    public boolean isFAB_water() {
        return FAB_water;
    }

    public void setFAB_water(boolean FAB_water) {
        this.FAB_water = FAB_water;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public String toString() {
        return "FAB{" +
                "showFAB=" + showFAB +
                ", FAB_URL='" + FAB_URL + '\'' +
                ", FAB_progress=" + FAB_progress +
                ", FAB_water=" + FAB_water +
                ", menu=" + menu +
                '}';
    }
}
