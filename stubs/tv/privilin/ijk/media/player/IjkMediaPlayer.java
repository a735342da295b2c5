package tv.privilin.ijk.media.player;

public class IjkMediaPlayer {
}
