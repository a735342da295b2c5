/*
 * Contract for objects that validate themselves through a boolean check().
 */
package app.pay;

public interface Checkable {

    boolean check();
}
