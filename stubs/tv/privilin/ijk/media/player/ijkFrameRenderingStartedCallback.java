// Stand-in for the changed ijkplayer's first-frame callback (tv.privilin.ijk, native player).
package tv.privilin.ijk.media.player;

public interface ijkFrameRenderingStartedCallback {
    void FrameRenderingStarted();
}
