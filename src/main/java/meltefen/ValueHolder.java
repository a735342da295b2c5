/*
 * A mutable holder for one string value.
 */
package meltefen;

public class ValueHolder {
    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
