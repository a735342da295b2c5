/*
 * Marker interface with two type parameters and no members.
 */
package meltefen;

public interface TypePair<T, K> {
}
