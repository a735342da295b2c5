package cc.netease.com.ccmini;

public final class R {
    private R() {
    }
}
