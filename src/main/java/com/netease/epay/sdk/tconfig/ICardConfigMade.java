package com.netease.epay.sdk.tconfig;

/** A screen of the card pages that was started for one kind of card business. */
public interface ICardConfigMade {
    AddCardConfig getConfig();
}
