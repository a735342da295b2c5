/*
 * Adapts a Runnable to a click listener: each click runs it, and a null runnable makes clicks do
 * nothing.
 */
package meltefen;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public void onClick(View view) {
        Runnable runnable = this.action;
        if (runnable != null) {
            runnable.run();
        }
    }
}
