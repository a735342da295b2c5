/*
 * Runnable that resumes the live session on the given controller through
 * RoomOpenLiveController.resumeLive.
 */
package meltefen;

public class RoomOpenRunnable implements Runnable {

    public final RoomOpenLiveController controller;

    public RoomOpenRunnable(RoomOpenLiveController roomOpenLiveController) {
        this.controller = roomOpenLiveController;
    }

    public void run() {
        RoomOpenLiveController.resumeLive(this.controller);
    }
}
