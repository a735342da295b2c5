/*
 * Entrance animation that slides the view up from 300 px below its place while fading it in.
 */
package meltefen;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeSlideInAnimator extends AnimationBase {
    @Override
    public void setupAnimators(View target) {
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(target, "translationY",
                new float[]{300, 0}).setDuration(animDuration);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(target, "alpha",
                new float[]{0, 1}).setDuration(animDuration * 3 / 2);
        animatorSet.playTogether(slideInAnimator, fadeInAnimator);
    }
}
