/*
 * Adds nothing to ComposedListener; it only gives that combined type another name.
 */
package meltefen;

public interface ChainListener extends ComposedListener {
}
