/*
 * Callbacks for a disk-space check: no space, an error, or enough space.
 */
package lib.cloud.game.sdk.callback;

public interface SpaceCheckListener {

    void onNoDiskSpace();

    void onCheckError(String errorInfo);

    void onSpaceAvailable();
}
