/*
 * Entry animation that slides a view 300 pixels in from the left to its place while fading it in.
 */
package meltefen;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInFromLeftAnimation extends AnimationBase {
    
    public SlideInFromLeftAnimation(){
        super();
    }

    @Override
    public void setupAnimators(View animView) {
        // The fade lasts 1.5 times as long as the slide; with an animDuration of 200 the slide
        // takes 200 and the fade 300.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animView, "translationX", -300, 0).setDuration(animDuration),
                ObjectAnimator.ofFloat(animView, "alpha", 0, 1).setDuration(animDuration * 3 / 2)
        );
    }
}
