/*
 * Uses the base binding presenter unchanged for the manual-entry screen.
 */
package com.netease.epay.sdk.bindurs.ui;

public class BindUserInputPresenter extends BindAccountPresenter<BindAccountPresenter.BindAccountView> {

    public BindUserInputPresenter(BindAccountPresenter.BindAccountView view) {
        super(view);
    }

}
