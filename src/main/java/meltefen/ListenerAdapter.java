package meltefen;

/**
 * Adapts a listener of type S to the listener type T a library expects.
 */
public interface ListenerAdapter<S, T> {
}
