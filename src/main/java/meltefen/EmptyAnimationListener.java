/*
 * A no-op AnimationListener. A subclass can override just the callbacks it needs, since all three
 * do nothing here.
 */
package meltefen;

import android.view.animation.Animation;

public class EmptyAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
