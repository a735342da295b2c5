// Stand-in for the changed ijkplayer's IjkTimedText (tv.privilin.ijk, native player): a subtitle text.
package tv.privilin.ijk.media.player;

public final class IjkTimedText {

    private final String mText;

    public IjkTimedText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
