/*
 * Handler on the given looper that, for message 17, writes the controller's channelScore,
 * formatted by RoomViewerController.formatScore, into its scoreView; other messages and a missing
 * view are ignored.
 */
package meltefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

public class ScoreTextHandler extends Handler {

    public final RoomViewerController controller;

    public ScoreTextHandler(RoomViewerController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // 直播间分数
        if (msg.what == 17) {
            TextView scoreView = controller.scoreView;
            if (scoreView != null) {
                // Reads channelScore when the message is handled, so the newest stored score is
                // shown.
                scoreView.setText(RoomViewerController.formatScore(controller.channelScore));
            }
        }
    }
}
