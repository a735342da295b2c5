/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package meltefen;

public class Placeholder {
}
