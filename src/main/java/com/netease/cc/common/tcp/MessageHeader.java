/*
 * Frames a TCP message as a little-endian header (2-byte sid, 2-byte cid, 4-byte composite flags)
 * followed by a MessagePack body from JsonData. marshal deflates a body larger than 1024 bytes,
 * sets the compressed bit and puts a 4-byte compressed length after the flags. Reading takes two
 * calls in order: unMarshalHeader fills sid, cid and composite, then unMarshal uses the flag to
 * decide whether to read a length and inflate. Inflation writes into one static buffer shared by
 * all calls.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class MessageHeader {
    /**
     * Allocated on the first uncompress and reused afterwards, so each call overwrites what the
     * previous one returned; callers copy it out, as unMarshal does.
     */
    public static ByteBuffer mUncompressedData;

    /**
     * The composite int and the optional length are added separately in marshal's size arithmetic.
     */
    public static final int HDR_LEN = 4; // sid_cid还是占用4个字节
    /**
     * Capacity of the inflate buffer; inflate stops when it is full, so only the first 1 MB of
     * output is kept.
     */
    public static final int MAX_LEN_UNCOMPRESS = 1024 * 1024;
    public static final int MIN_COMPRESS_LEN = 1024;
    public static final int COMPRESSED_MASK = 0x01;
    private static final String TAG = "MessageHeader";

    public short mSid;
    public short mCid;
    public int mComposite;
    public JsonData mData;

    public MessageHeader() {
        mSid = 0;
        mCid = 0;
        mComposite = 0;
        mData = null;
    }

    public MessageHeader(short s, short c, int composite, JsonData data) {
        mSid = s;
        mCid = c;
        mComposite = composite;
        mData = data;
    }

    private ByteBuffer compress(byte[] out, int offset, int length) {
        // Sized as the input length plus 4, plus one byte per 1000 input bytes, plus 12; e.g. 2000
        // bytes gives 2018. Only the bytes that deflate reports are copied out.
        byte[] buff = new byte[length + HDR_LEN + (length / 1000) + 12];
        Deflater compresser = new Deflater();
        int compressedLength;
        ByteBuffer mCompressedBuffer;

        compresser.setInput(out, offset, length);
        compresser.finish();
        compressedLength = compresser.deflate(buff);

        mCompressedBuffer = ByteBuffer.allocate(compressedLength);
        mCompressedBuffer.order(ByteOrder.LITTLE_ENDIAN);
        mCompressedBuffer.put(buff, 0, compressedLength);
        // After the flip the limit equals the compressed length, which marshal writes into the
        // frame.
        mCompressedBuffer.flip();

        return mCompressedBuffer;
    }

    public static ByteBuffer uncompress(byte[] in) throws Throwable {
        if (mUncompressedData == null) {
            mUncompressedData = ByteBuffer.allocate(MAX_LEN_UNCOMPRESS);
            Log.i(TAG, "ByteBuffer.allocate 静态分配内存大小：" + MAX_LEN_UNCOMPRESS,
                    true);
            Log.d(TAG, "mUncompressedData.limit:" + mUncompressedData.limit() + "    mUncompressedData.capacity:" + mUncompressedData.capacity(), false);
        } else {
            mUncompressedData.clear();
        }
        mUncompressedData.order(ByteOrder.LITTLE_ENDIAN);

        Inflater decompresser = new Inflater();
        int outlen = 0;

        decompresser.setInput(in, 0, in.length);
        try {
            // Inflates straight into the backing array. On a format error the Inflater is ended
            // before rethrowing so that its native resources are released.
            outlen = decompresser.inflate(mUncompressedData.array());
        } catch (Exception e) {
            e.printStackTrace();
            decompresser.end();
            throw e;
        }
        // Setting the position and then flipping makes the limit equal the inflated length, e.g.
        // 5000 inflated bytes give position 0 and limit 5000.
        mUncompressedData.position(outlen);
        decompresser.end();

        mUncompressedData.flip();

        return mUncompressedData;
    }

    public byte[] marshal() throws IOException {
        byte[] out = JsonData.marshal(mData);
        ByteBuffer ret;
        int compressedLength;
        ByteBuffer mCompressedBuffer;

        // Bodies of 1024 bytes or fewer go out uncompressed; a 1025-byte body takes the compressed
        // branch.
        if (out.length > MIN_COMPRESS_LEN) {
            // The flag is set on the field, so it stays on this header after marshal returns.
            mComposite = mComposite | COMPRESSED_MASK;
            mCompressedBuffer = compress(out, 0, out.length);
            compressedLength = mCompressedBuffer.limit();
            // 4 bytes of sid and cid, 4 of composite, 4 of length, then the data; e.g. 300
            // compressed bytes give a 312-byte frame.
            ret = ByteBuffer.allocate(HDR_LEN + 2 * 2 + 4 + compressedLength);
            ret.order(ByteOrder.LITTLE_ENDIAN);
            ret.putShort(mSid);
            ret.putShort(mCid);
            ret.putInt(mComposite);
            ret.putInt(compressedLength);
            // The whole array is exactly compressedLength bytes, because compress allocated the
            // buffer at that size.
            ret.put(mCompressedBuffer.array());
            return ret.array();
        } else {
            // An uncompressed frame has 8 header bytes and then the body, with no length field;
            // e.g. a 100-byte body gives 108 bytes.
            ret = ByteBuffer.allocate(HDR_LEN + 2 * 2 + out.length);
            ret.order(ByteOrder.LITTLE_ENDIAN);
            ret.putShort(mSid);
            ret.putShort(mCid);
            ret.putInt(mComposite);
            ret.put(out);
            ret.flip();
            return ret.array();
        }
    }

    /**
     * the data format
     * <p>
     * ---------------------------------------------------------------------------------
     * 2 bytes | 2 byte | 4 bytes | 4 bytes | variable
     * ---------------------------------------------------------------------------------
     * sid cid flags var_data
     */
    public void unMarshal(ByteBuffer raw) throws Throwable {
        byte[] in;

        // Expects raw to sit just past the 8-byte header, as unMarshalHeader leaves it, with
        // mComposite already read.
        if ((mComposite & COMPRESSED_MASK) > 0) {
            int compressedLength = raw.getInt();
            // A negative length, or one longer than the bytes left, fails with IOException before
            // any array is allocated.
            if (compressedLength < 0 || compressedLength > raw.remaining()) {
                throw new IOException("invalid compressed length: " + compressedLength);
            }
            in = new byte[compressedLength];
            raw.get(in);
            ByteBuffer buff = uncompress(in);
            // Copies only the inflated bytes, up to the limit, because the shared buffer's array
            // is 1 MB and the next uncompress reuses it.
            mData = JsonData.unMarshal(Arrays.copyOf(buff.array(), buff.limit()));
        } else {
            in = new byte[raw.remaining()];
            try {
                raw.get(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mData = JsonData.unMarshal(in);
        }
    }

    /**
     * 解析协议头
     */
    public ByteBuffer unMarshalHeader(byte[] head) throws Throwable {
        // Wraps head without copying, reads the 8 header bytes, and returns the buffer positioned
        // after them so it can go straight to unMarshal. head needs at least 8 bytes, or a
        // BufferUnderflowException is thrown.
        ByteBuffer parsedHeadBuf = null;
        parsedHeadBuf = ByteBuffer.wrap(head);
        parsedHeadBuf.order(ByteOrder.LITTLE_ENDIAN);
        mSid = parsedHeadBuf.getShort();
        mCid = parsedHeadBuf.getShort();
        mComposite = parsedHeadBuf.getInt();
        return parsedHeadBuf;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("");

        // sid prints in hex and cid in decimal; mData must be non-null because its toString is
        // called directly.
        builder.append(Integer.toHexString(mSid));
        builder.append("");
        builder.append(mCid);
        builder.append(" composite = ");
        builder.append(mComposite);

        builder.append("  ");
        builder.append(mData.toString());

        return builder.toString();
    }

}
