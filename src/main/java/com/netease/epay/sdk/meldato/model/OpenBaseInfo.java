/*
 * Serializable wrapper around meldaToInfo, passed as an extra by OpenMeldaToActivity.launch.
 */
package com.netease.epay.sdk.meldato.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpenBaseInfo implements Serializable {
    @SerializedName(value = "meldaToInfo")
    public MeldaToInfo meldaToInfo;
}
