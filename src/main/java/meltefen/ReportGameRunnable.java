/*
 * Reports a "game" event to CrashReporter with the stored game id and a fixed 0, both passed as
 * strings.
 */
package meltefen;

public class ReportGameRunnable implements Runnable {
    public final int gameId;

    public ReportGameRunnable(RoomOpenLiveController roomOpenLiveController, int i) {
        this.gameId = i;
    }

    @Override
    public void run() {
        CrashReporter.reportEvent("game", String.valueOf(this.gameId), String.valueOf(0));
    }
}
