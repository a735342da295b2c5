/*
 * Serializable data holder for one promotion's material: background and content URLs, screen
 * settings, placement, menu name, space switch and promotion identity, all held as Strings. Each
 * getter and setter returns or stores its field unchanged, and a field never set is null. Because
 * the class is Serializable and has only String fields, an instance can be written whole by Java
 * serialization.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import java.io.Serializable;

/**
 * @Description 推广包引导页推广物料
 */
public class PromotionMaterial implements Serializable {

    /**
     * Besides backgroundUrl there are separate horizontal and vertical background URLs; nothing
     * here picks one by orientation.
     */
    private String backgroundUrl;
    private String advertisingPlaceType;

    /**
     * screen and webPromotionScreen are free-form Strings; no allowed values are listed or checked
     * here.
     */
    private String screen;
    private String advertisingPlace;
    private String firstLevelMenuName;
    /**
     * notEnoughSpaceSwitch is a String flag, so its on and off values depend on the supplied text.
     */
    private String notEnoughSpaceSwitch;
    private String webPromotionScreen;
    /**
     * contentBackupUrl and contentMainUrl are independent fields; no fallback from main to backup
     * happens in this class.
     */
    private String contentBackupUrl;
    private String promotionName;
    /**
     * promotionPkgName is kept as given, with no check against installed packages.
     */
    private String promotionPkgName;
    private String horizontalScreenBackgroundUrl;
    private String verticalScreenBackgroundUrl;
    private String contentMainUrl;
    private String promotionType;

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getAdvertisingPlaceType() {
        return advertisingPlaceType;
    }

    public void setAdvertisingPlaceType(String advertisingPlaceType) {
        this.advertisingPlaceType = advertisingPlaceType;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getAdvertisingPlace() {
        return advertisingPlace;
    }

    public void setAdvertisingPlace(String advertisingPlace) {
        this.advertisingPlace = advertisingPlace;
    }

    public String getFirstLevelMenuName() {
        return firstLevelMenuName;
    }

    public void setFirstLevelMenuName(String firstLevelMenuName) {
        this.firstLevelMenuName = firstLevelMenuName;
    }

    public String getWebPromotionScreen() {
        return webPromotionScreen;
    }

    public void setWebPromotionScreen(String webPromotionScreen) {
        this.webPromotionScreen = webPromotionScreen;
    }

    public String getNotEnoughSpaceSwitch() {
        return notEnoughSpaceSwitch;
    }

    public void setNotEnoughSpaceSwitch(String notEnoughSpaceSwitch) {
        this.notEnoughSpaceSwitch = notEnoughSpaceSwitch;
    }

    public String getContentBackupUrl() {
        return contentBackupUrl;
    }

    public void setContentBackupUrl(String contentBackupUrl) {
        this.contentBackupUrl = contentBackupUrl;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public String getPromotionPkgName() {
        return promotionPkgName;
    }

    public void setPromotionPkgName(String promotionPkgName) {
        this.promotionPkgName = promotionPkgName;
    }

    /**
     * The orientation-specific URLs are read and written separately from backgroundUrl; setting
     * one never changes another.
     */
    public String getHorizontalScreenBackgroundUrl() {
        return horizontalScreenBackgroundUrl;
    }

    public void setHorizontalScreenBackgroundUrl(String horizontalScreenBackgroundUrl) {
        this.horizontalScreenBackgroundUrl = horizontalScreenBackgroundUrl;
    }

    public String getVerticalScreenBackgroundUrl() {
        return verticalScreenBackgroundUrl;
    }

    public void setVerticalScreenBackgroundUrl(String verticalScreenBackgroundUrl) {
        this.verticalScreenBackgroundUrl = verticalScreenBackgroundUrl;
    }

    public String getContentMainUrl() {
        return contentMainUrl;
    }

    public void setContentMainUrl(String contentMainUrl) {
        this.contentMainUrl = contentMainUrl;
    }

    public String getPromotionType() {
        return promotionType;
    }

    /**
     * Setters keep no copy or history, so the last value set for a field is the only one read
     * back.
     */
    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }
}
