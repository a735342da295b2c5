/*
 * Holds ad page settings: whether an ad is shown, its image and link URLs, and whether the link
 * opens in the built-in browser. Each value has a getter and setter, and Menu carries one of
 * these.
 */
package com.telderex.entity;

public class AdPage {
    /**
     * ad : false
     * imgURL :
     * linkURL :
     */

    private boolean ad;
    private String imgURL;
    private String linkURL;
    //内置浏览器（apk浏览器）作为跳转的方式，true使用,false不使用
    private boolean isNativebrowser = true;

    @Override
    public String toString() {
        // Prints isNativebrowser in quotes, the same way as the two string fields.
        return "AdPage{" +
                "ad=" + ad +
                ", imgURL='" + imgURL + '\'' +
                ", linkURL='" + linkURL + '\'' +
                ", isNativebrowser='" + isNativebrowser + '\'' +
                '}';
    }

    public boolean getAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    /**
     * Returns true for a newly built AdPage because the field starts at true; only
     * setNativebrowser(false) turns it off.
     */
    public boolean isNativebrowser() {
        return isNativebrowser;
    }

    public void setNativebrowser(boolean nativebrowser) {
        isNativebrowser = nativebrowser;
    }
}
