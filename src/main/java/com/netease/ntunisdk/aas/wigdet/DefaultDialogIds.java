/*
 * Supplies, through AasDialogIds, the default dialog layout and its title, message, confirm,
 * cancel and divider view ids, the same resources TwoButtonDialog looks up directly.
 */
package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.aas.R;

final class DefaultDialogIds implements AasDialogIds {
    @Override
    public int getLayoutId() {
        return R.layout.noah_game__aas_dialog;
    }

    @Override
    public int getTitleId() {
        return R.id.noah_game__aas_alert_title;
    }

    @Override
    public int getMessageId() {
        return R.id.noah_game__aas_alert_message;
    }

    @Override
    public int getPositiveButtonId() {
        return R.id.noah_game__aas_confirm;
    }

    @Override
    public int getNegativeButtonId() {
        return R.id.noah_game__aas_cancel;
    }

    @Override
    public int getDividerId() {
        return R.id.noah_game__aas_btn_divider;
    }
}
