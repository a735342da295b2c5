/*
 * Forwards clicks to a ViewGroup by calling its performClick, which runs that group's own click
 * listener.
 */
package meltefen;

import android.view.View;
import android.view.ViewGroup;

public class PerformClickListener implements View.OnClickListener {

    public final ViewGroup target;

    public PerformClickListener(ChannelMessageAdapter adapter, ViewGroup viewGroup) {
        target = viewGroup;
    }

    @Override
    public void onClick(View v) {
        target.performClick();
    }
}
