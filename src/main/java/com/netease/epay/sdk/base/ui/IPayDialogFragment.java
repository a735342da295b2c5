package com.netease.epay.sdk.base.ui;

/**
 * A cashier page that starts the dialog's page history afresh.
 */
public interface IPayDialogFragment {
}
