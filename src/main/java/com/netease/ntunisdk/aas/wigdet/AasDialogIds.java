package com.netease.ntunisdk.aas.wigdet;

/**
 * The layout an anti-addiction dialog inflates and the ids of its views.
 */
interface AasDialogIds {
    int getLayoutId();

    int getTitleId();

    int getMessageId();

    int getPositiveButtonId();

    int getNegativeButtonId();

    int getDividerId();
}
