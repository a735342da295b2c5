/*
 * Combines CallbackTypes and LiveCallbacks into one interface type without declaring anything new.
 */
package meltefen;

public interface ComposedListener extends CallbackTypes, LiveCallbacks {
}
