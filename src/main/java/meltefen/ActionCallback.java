/*
 * Single no-argument callback; implementers run one action and return nothing.
 */
package meltefen;

public interface ActionCallback {
    void perform();
}
