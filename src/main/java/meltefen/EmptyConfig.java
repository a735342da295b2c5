/*
 * Config type with no fields or methods.
 */
package meltefen;

public class EmptyConfig {
}
