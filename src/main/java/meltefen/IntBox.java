/*
 * Mutable holder for one int that callers can share and update.
 */
package meltefen;

public class IntBox {
    public int value;

    public IntBox(int i) {
        this.value = i;
    }
}
