/*
 * Opens the legal page at UrlPaths.legalUrl through LiveEndConfig, then hides the keyboard of the
 * current activity.
 */
package meltefen;

public final class OpenLiveRunnable implements Runnable {
    @Override // java.lang.Runnable
    public void run() {
        LiveEndConfig.openWebPage(UrlPaths.legalUrl, null);
        KeyboardUtil.hideKeyboard(AppContextHolder.getCurrentActivity());
    }
}
