package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.aas.R;

/**
 * Resource ids of the default dialog layout, the same layout and ids TwoButtonDialog uses.
 */
final class DefaultDialogIds implements AasDialogIds {
    @Override
    public int layoutId() {
        return R.layout.noah_game__aas_dialog;
    }

    @Override
    public int titleId() {
        return R.id.noah_game__aas_alert_title;
    }

    @Override
    public int messageId() {
        return R.id.noah_game__aas_alert_message;
    }

    @Override
    public int confirmId() {
        return R.id.noah_game__aas_confirm;
    }

    @Override
    public int cancelId() {
        return R.id.noah_game__aas_cancel;
    }

    @Override
    public int dividerId() {
        return R.id.noah_game__aas_btn_divider;
    }
}
