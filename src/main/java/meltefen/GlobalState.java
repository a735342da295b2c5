/*
 * Shared mutable statics: level starts at 1, counter at 0.
 */
package meltefen;

public class GlobalState {

    public static int level = 1;
    public static int counter = 0;
}
