/*
 * Interface with no members, so implementing it adds no methods.
 */
package meltefen;

public interface EmptyMarker {
}
