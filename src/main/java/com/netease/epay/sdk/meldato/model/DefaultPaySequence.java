/*
 * One entry of a payment sequence, mapped from the JSON fields id, name and iconUrl. Being
 * Serializable lets lists of entries travel in Intent extras.
 */
package com.netease.epay.sdk.meldato.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DefaultPaySequence implements Serializable {
    @SerializedName(value = "id")
    public String id;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "iconUrl")
    public String iconUrl;

    public String getIconUrl() {
        if (iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }
}
