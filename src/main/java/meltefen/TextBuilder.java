package meltefen;

/**
 * Starts string builders for log and message text.
 */
public class TextBuilder {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start == null ? "" : start);
    }
}
