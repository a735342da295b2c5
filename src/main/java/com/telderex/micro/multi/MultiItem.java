/*
 * Immutable view model for one card in the multi-account panel: a display name, a note, an image
 * URL and flags for active, new and failed. MultiOptionPanel builds one item per sub account, plus
 * an optional "new" placeholder, and passes the list to its recycler adapter; toString feeds its
 * debug logs.
 */
package com.telderex.micro.multi;

public class MultiItem {

    private String name;
    private String note;
    private String imageUrl;
    private boolean isActive;
    private boolean isNew;
    private boolean isFail;

    /**
     * The isFailed parameter is stored in the isFail field, which isFail() returns.
     */
    public MultiItem(String name, String note, String imageUrl, boolean isActive, boolean isNew, boolean isFailed) {
        this.name = name;
        this.note = note;
        this.imageUrl = imageUrl;
        this.isActive = isActive;
        this.isNew = isNew;
        this.isFail = isFailed;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isFail() {
        return isFail;
    }

    @Override
    public String toString() {
        return "MultiItem{" +
                "name='" + name + '\'' +
                ", note='" + note + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isActive=" + isActive +
                ", isNew=" + isNew +
                ", isFail=" + isFail +
                '}';
    }
}
