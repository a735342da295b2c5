/*
 * An empty interface: implementing it tags a type and adds no methods.
 */
package meltefen;

public interface LiveMarker {
}
