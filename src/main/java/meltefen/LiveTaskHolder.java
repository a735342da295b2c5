/*
 * Keeps one static LiveDelegate and routes live queries through it. getLiveInfo, isLive and
 * stopLive each cast the delegate to SdkLifecycleImpl and call it. While no delegate is set they
 * return null, return false or do nothing, so setDelegate must run first for any of them to take
 * effect.
 */
package meltefen;

public class LiveTaskHolder {
    public static LiveDelegate delegate;

    public interface LiveDelegate {
    }

    public static void setDelegate(LiveDelegate liveDelegate) {
        delegate = liveDelegate;
    }

    public static LiveMarker getLiveInfo() {
        // The field is copied to a local so the null check and the call use the same delegate even
        // if setDelegate runs in between.
        LiveDelegate liveDelegate = delegate;
        if (liveDelegate != null) {
            return ((SdkLifecycleImpl) liveDelegate).createListener();
        }
        return null;
    }

    public static boolean isLive() {
        LiveDelegate liveDelegate = delegate;
        if (liveDelegate != null) {
            return ((SdkLifecycleImpl) liveDelegate).isInitialized();
        }
        return false;
    }

    public static void stopLive() {
        LiveDelegate liveDelegate = delegate;
        if (liveDelegate != null) {
            ((SdkLifecycleImpl) liveDelegate).close();
        }
    }
}
