package meltefen;

/**
 * Base of the chat message formatters; they share only static helpers.
 */
public abstract class BaseMessageUtils {
}
