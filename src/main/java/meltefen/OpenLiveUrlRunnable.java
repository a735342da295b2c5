package meltefen;

public final class OpenLiveUrlRunnable implements Runnable {
    @Override // java.lang.Runnable
    public void run() {
        String str;
        String matoServicePath = UrlPaths.matoServicePath;
        if (CcUtils.isNotAbsoluteUrl(matoServicePath)) {
            if (UrlPaths.betaMode) {
                str = "";
            } else {
                str = "";
            }
            matoServicePath = StringUtils2.concat(str, matoServicePath);
        }
        LiveEndConfig.openWebPage(matoServicePath, null);
        KeyboardUtil.hideKeyboard(AppContextHolder.getCurrentActivity());
    }
}
