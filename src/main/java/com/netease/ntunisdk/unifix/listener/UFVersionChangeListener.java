package com.netease.ntunisdk.unifix.listener;

public interface UFVersionChangeListener {

    /**
     * Result codes: 0 when old equals new, 1 when new is larger, 2 when new is smaller (rollback).
     */
    int CODE_INVARIANT = 0;

    int CODE_INCREASE = 1;

    int CODE_DECREASE = 2;

    // 补丁回退时：oldPatchCode>newPatchCode，为2
    // 补丁升级时：oldPatchCode<newPatchCode，为1
    // 补丁没有改变时：oldPatchCode==newPatchCode，为0

    /**
     * @param code          状态码，用于判断当前行为
     * @param oldPatchCode  上一个patchCode
     * @param patchCodeTemp 当前的patchCode
     */
    void result(int code, int oldPatchCode, int patchCodeTemp);
}
