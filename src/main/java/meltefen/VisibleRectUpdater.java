/*
 * Runnable that gives the Nameplate owner a new Rect and fills it with the anchor view's global
 * visible area.
 */
package meltefen;

import android.graphics.Rect;

public class VisibleRectUpdater implements Runnable {
    public final Nameplate owner;
    public VisibleRectUpdater(Nameplate nameplate){
        owner = nameplate;
    }
    @Override
    public void run() {
        Nameplate.setVisibleRect(this.owner, new Rect());
        // Fills the Rect stored on the line before, so these two steps must stay in this order.
        Nameplate.getAnchorView(this.owner).getGlobalVisibleRect(Nameplate.getVisibleRect(this.owner));
    }
}
