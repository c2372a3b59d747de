/*
 * Holds a byte array as a Glide resource, rejecting null at construction and returning the same
 * array on every get.
 */
package app.buffer;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple resource wrapping a byte array.
 */
public class ByteArrayResource implements Resource<byte[]> {

    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        // The size reported to Glide is the array length in bytes, e.g. 1024 for a 1 KB array.
        return bytes.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

}
