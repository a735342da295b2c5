package com.netease.ntunisdk.base;

/**
 * The game's side of extendFunc: every JSON call the channels send back to the game.
 */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
