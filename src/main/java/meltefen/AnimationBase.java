/*
 * Base for one-shot view animations: animate centres the pivot on the view's measured size, lets
 * the subclass add animators to the shared animatorSet, then starts it.
 */
package meltefen;

import android.animation.AnimatorSet;
import android.view.View;

abstract public class AnimationBase {
    public long animDuration = 700; //ms
    public AnimatorSet animatorSet = new AnimatorSet();

    public void animate(View target) {
        // Before the view is measured both sizes are 0, so the pivot falls on the top-left corner.
        target.setPivotX(target.getMeasuredWidth() / 2f);
        target.setPivotY(target.getMeasuredHeight() / 2f);
        setupAnimators(target);
        animatorSet.start();
    }

    abstract public void setupAnimators(View target);
}
