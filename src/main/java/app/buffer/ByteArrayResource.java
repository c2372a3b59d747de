package app.buffer;

import n2.i_2;

import s1.u_2;

/**
 * A simple resource wrapping a byte array.
 */
public class ByteArrayResource implements u_2 {

    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = i_2.d(bytes);
    }

    @Override
    public Class c() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int a() {
        // The size is the byte count, so a 1024-element array reports 1024.
        return bytes.length;
    }

    @Override
    public void b() {
        // Do nothing.
    }

}
