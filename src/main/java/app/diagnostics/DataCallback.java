/*
 * Receives each collected network record serialized as a JSON string.
 */
package app.diagnostics;

public interface DataCallback {

    void onData(String data);
}
