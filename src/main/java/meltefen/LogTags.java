package meltefen;

/**
 * The log tag of the live room controllers.
 */
public final class LogTags {
    public static final String TAG = "TAG_ROOM";
}
