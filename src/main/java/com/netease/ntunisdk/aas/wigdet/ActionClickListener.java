/*
 * On every click, plays sound 1 through the plugin manager and then hands the view to the
 * subclass's onActionClick, so every button here shares that click sound.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.View;

import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.core.others.CustomClickListener;

public abstract class ActionClickListener extends CustomClickListener {

    abstract void onActionClick(View view);

    @Override
    protected void onCustomClick(View v) {
        AntiAddictionPlugin.getPluginManager().playSound(1);
        onActionClick(v);
    }
}
