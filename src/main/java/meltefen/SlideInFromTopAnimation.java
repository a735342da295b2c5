/*
 * Entry animation that drops a view 100 pixels down from above into place while fading it in.
 */
package meltefen;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInFromTopAnimation extends AnimationBase {

    public SlideInFromTopAnimation(){
        super();
    }

    @Override
    public void setupAnimators(View animView) {
        // The alpha animator outlasts the translation by half of animDuration; for example, 300
        // gives 300 and 450.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animView, "translationY", -100, 0).setDuration(animDuration),
                ObjectAnimator.ofFloat(animView, "alpha", 0, 1).setDuration(animDuration * 3 / 2)
        );

    }
}
