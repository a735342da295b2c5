package com.netease.mobile.link.skin;

/**
 * Stores the loaded skin package in the manager.
 */
public final class SkinManager$1 implements SkinManager.FontListener {

    final SkinManager manager;

    public SkinManager$1(SkinManager sm) {
        super();
        this.manager = sm;
    }

    @Override
    public final void onFontLoaded(SkinManager.SkinPackage skinPackage) {
        // Publishing the package is what makes SkinManager.isReady true.
        this.manager.skinPackage = skinPackage;
    }
}
