/*
 * Holds two public, mutable strings, first and second.
 */
package app.pay;

public class StringPair {
    public String first;
    public String second;
}
