/*
 * Holds no state: its constructor accepts a width and a height and stores neither.
 */
package meltefen;

public class IntPair {

    public IntPair(int width, int height){
    }
}
