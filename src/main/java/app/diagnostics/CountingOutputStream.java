/*
 * A ByteArrayOutputStream that stores no bytes and only adds to count, so size() gives the number
 * of bytes written.
 */
package app.diagnostics;

import java.io.ByteArrayOutputStream;

/**
 * 计数的ByteArrayOutputStream
 * <p>
 * 只重写了 计数相关的方法
 */
public class CountingOutputStream extends ByteArrayOutputStream {

    public CountingOutputStream() {
        super(0);//只计数，不需要缓冲区
    }

    @Override
    public synchronized void write(int oneByte) {
        count++;
    }

    @Override
    public synchronized void write(byte buffer[], int offset, int len) {

        // Rejects ranges outside the buffer as the parent class does. Example: with 8 bytes,
        // offset 6 and len 4 gives 10 - 8 > 0, so it throws.
        if ((offset < 0) || (offset > buffer.length) || (len < 0) ||
                ((offset + len) - buffer.length > 0)) {
            throw new IndexOutOfBoundsException();
        }
        count += len;
    }
}
