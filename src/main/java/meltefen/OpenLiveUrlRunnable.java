/*
 * Opens the page at UrlPaths.matoServicePath through LiveEndConfig, then hides the keyboard of the
 * current activity.
 */
package meltefen;

public final class OpenLiveUrlRunnable implements Runnable {
    @Override // java.lang.Runnable
    public void run() {
        String baseUrl;
        String matoServicePath = UrlPaths.matoServicePath;
        // A path that is not absolute is joined after a base string before it is opened; an
        // absolute path is opened unchanged.
        if (CcUtils.isNotAbsoluteUrl(matoServicePath)) {
            if (UrlPaths.betaMode) {
                baseUrl = "";
            } else {
                baseUrl = "";
            }
            matoServicePath = StringUtils2.concat(baseUrl, matoServicePath);
        }
        LiveEndConfig.openWebPage(matoServicePath, null);
        KeyboardUtil.hideKeyboard(AppContextHolder.getCurrentActivity());
    }
}
