package app.diagnostics;

import java.io.ByteArrayOutputStream;

/**
 * A byte stream whose buffer is read without a copy (valid up to size()).
 */
class ExposedByteStream extends ByteArrayOutputStream {
    byte[] getBytes() {
        return buf;
    }
}
