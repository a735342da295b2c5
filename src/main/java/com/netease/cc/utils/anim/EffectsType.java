package com.netease.cc.utils.anim;

import meltefen.AnimationBase;
import meltefen.FadeSlideInAnimator;

/**
 * The entry animations a dialog can play; each gives a fresh animator set.
 */
public enum EffectsType {
    /** Slides up from below while fading in. */
    SlideBottom(FadeSlideInAnimator.class);

    public final Class<? extends AnimationBase> effectsClazz;

    EffectsType(Class<? extends AnimationBase> clazz) {
        effectsClazz = clazz;
    }

    public AnimationBase getAnimator() {
        try {
            return effectsClazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
