/*
 * ActionCallback whose perform method and extra listener methods all do nothing, so it can be
 * passed where a callback is required but no action is wanted.
 */
package meltefen;

public class NoopLiveListener implements ActionCallback {
    @Override
    public void perform() {

    }

    public void onProgress(int minutes, int textRes) {
    }

    public void onStateChanged(boolean upTop) {

    }

    public void onToggle(boolean showTop) {

    }

    public void setSize(int width, int height) {
    }
}
