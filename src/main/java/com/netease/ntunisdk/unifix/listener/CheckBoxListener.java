package com.netease.ntunisdk.unifix.listener;

/**
 * 勾选框点击事件监听
 */

public interface CheckBoxListener {

    /**
     * 勾选框，点击监听
     *
     * @param isChecked 当前勾选框是否为选中状态
     */
    void onClick(boolean isChecked);
}
