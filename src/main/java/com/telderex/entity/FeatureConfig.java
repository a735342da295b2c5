/*
 * Top-level feature settings: a color string, a loading image URL, a hide-cloud-content flag and
 * three nested objects (FAB, TipsType and FullSpeed), each reachable through a getter and setter.
 * toString prints each nested object through its own toString.
 */
package com.telderex.entity;

public class FeatureConfig {
    /**
     * color : 0,0,0
     * FAB : {"showFAB":true,"FAB_URL":"","menu":{"setting":{"setting":true},"adPage":{"ad":true,"imgURL":"","linkURL":""}}}
     */

    private String color;
    /**
     * The field has the same name as its type. In expressions, FAB means this field; in type
     * positions it means the class.
     */
    private FAB FAB;
    private TipsType tipsType;
    private String loadingImageUrl;
    /**
     * Stays false until setHideCloudContent(true) is called.
     */
    private boolean hideCloudContent;
    private FullSpeed fullSpeed;

    @Override
    public String toString() {
        return "FeatureConfig{" +
                "color='" + color + '\'' +
                ", loadingImageUrl='" + loadingImageUrl + '\'' +
                ", FAB=" + FAB +
                ", tipsType=" + tipsType +
                ", hideCloudContent=" + hideCloudContent +
                ", fullSpeed=" + fullSpeed +
                '}';
    }

    /**
     * Returns the raw text as set, such as "0,0,0" in the sample; nothing here splits or parses
     * it.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public FAB getFAB() {
        return FAB;
    }

    public void setFAB(FAB FAB) {
        this.FAB = FAB;
    }

    public String getLoadingImageUrl() {
        return loadingImageUrl;
    }

    public void setLoadingImageUrl(String loadingImageUrl) {
        this.loadingImageUrl = loadingImageUrl;
    }

    public boolean isHideCloudContent() {
        return hideCloudContent;
    }

    public void setHideCloudContent(boolean hideCloudContent) {
        this.hideCloudContent = hideCloudContent;
    }

    public FullSpeed getFullSpeed() {
        return fullSpeed;
    }

    public void setFullSpeed(FullSpeed fullSpeed) {
        this.fullSpeed = fullSpeed;
    }

    public TipsType getTipsType() {
        return tipsType;
    }

    public void setTipsType(TipsType tipsType) {
        this.tipsType = tipsType;
    }
}
