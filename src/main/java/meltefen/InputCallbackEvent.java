package meltefen;

/**
 * The text typed into the web page's input dialog, for the request with the given id.
 */
public class InputCallbackEvent {
    public final String id;
    public final String content;

    public InputCallbackEvent(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
