package com.netease.epay.sdk.card.ui;

/**
 * The card pages started to check a card the user has (the "type" of the check, and whether its
 * phone was already checked by SMS); they run as the add-card pages of that type.
 */
public class ValidateCardActivity extends AddCardActivity {
}
