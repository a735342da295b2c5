/*
 * Runnable that holds a message string; its run never returns normally.
 */
package meltefen;

public class PlaceholderTask implements Runnable {
    public String message;

    @Override
    public void run() {
        // 总是抛出 NullPointerException
        throw null;
    }
}
