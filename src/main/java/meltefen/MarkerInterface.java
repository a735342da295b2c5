/*
 * Empty interface with no methods; UrlRequestBuilder implements it.
 */
package meltefen;

public interface MarkerInterface {
}
