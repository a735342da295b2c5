/*
 * Entry animation that slides a view 300 pixels in from the right to its place while fading it in.
 */
package meltefen;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInFromRightAnimation extends AnimationBase {

    public SlideInFromRightAnimation(){
        super();
    }

    @Override
    public void setupAnimators(View animView) {
        // The fade runs for animDuration * 3 / 2, so it ends after the slide; for example, 400
        // gives a slide of 400 and a fade of 600.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animView, "translationX", 300, 0).setDuration(animDuration),
                ObjectAnimator.ofFloat(animView, "alpha", 0, 1).setDuration(animDuration * 3 / 2)
        );
    }
}
