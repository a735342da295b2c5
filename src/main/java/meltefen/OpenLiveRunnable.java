package meltefen;

public final class OpenLiveRunnable implements Runnable {
    @Override // java.lang.Runnable
    public void run() {
        LiveEndConfig.open(UrlPaths.legalUrl, null);
        KeyboardUtil.hideKeyboard(AppContextHolder.getTopActivity());
    }
}
